package com.dravivan.commonlibs.image.photochooser;

/**
 * The app's album picker, opened by class name (PhotoHelper.albumIntent, the publish screens):
 * the device's pictures in a grid, up to "max_size_limit" of them checked, answered as "photos"
 * (an ArrayList of paths) with RESULT_OK. All of it is {@link MultiPhotoSelectActivity}'s.
 */
public class AlbumActivity extends MultiPhotoSelectActivity {
}
