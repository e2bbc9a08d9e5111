package jp.cybevel.ebookset.app1.PM0006657;

/**
 * EBookViewer for the landscape modes (LAND_1, LAND_2), held in landscape by the manifest.
 */
public class EBookViewerLand extends EBookViewer {
}
