/*
 * Single-method contract so that any kept job can be stopped the same way.
 */
package jp.cybevel.ebookset.cloud.task;

/**
 * A background job kept in EBookDataViewer.getMultiList() that can be told to stop.
 */
public interface MultiTask {
	void setInterrupt();
}
