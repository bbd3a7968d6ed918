/*
 * Data holder for one picker folder: its name, its images and one cover image.
 */
package com.norvivel.core.bean;

import java.util.List;

/**
 * A folder of images in the picker.
 */
public class FolderItem {

    public String name;

    public List<ImageItem> images;

    public ImageItem cover;
}
