/*
 * Backs the picker's image grid, which may start with a camera cell at position 0; with the camera
 * shown, grid position p displays images[p - 1]. The selection is a separate list of ImageItem
 * objects, matched through ImageItem.equals, that is by path ignoring case. setImages resets that
 * selection, while toggleSelected and selectPaths change it. setColumnWidth makes cells square,
 * and thumbnails load only once a column width above zero is set.
 */
package com.norvivel.core.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.norvivel.core.base.BasePickerAdapter;
import com.norvivel.core.bean.ImageItem;
import com.norvivel.core.utils.ImageLoadHelper;
import com.norvivel.core.utils.StringUtils;
import com.norvivel.eqpro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BasePickerAdapter {

    /**
     * Two view types keep camera cells and image cells in separate recycling pools, which is why
     * getViewTypeCount returns 2.
     */
    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_IMAGE = 1;

    private Context context;
    private LayoutInflater inflater;

    private boolean showCamera = true;
    private boolean showSelect = true;
    private List<ImageItem> images = new ArrayList<ImageItem>();

    private int columnWidth;
    private List<ImageItem> selectedImages = new ArrayList<ImageItem>();
    private AbsListView.LayoutParams layoutParams;

    public ImageAdapter(Context context, boolean showCamera) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showCamera = showCamera;
        layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT);
    }

    /**
     * Matches paths ignoring case, the same way ImageItem.equals does, and returns null when
     * nothing matches or the list is empty.
     */
    private ImageItem findImage(String path) {
        if (this.images != null && this.images.size() > 0) {
            for (ImageItem image : this.images) {
                if (image.path.equalsIgnoreCase(path)) {
                    return image;
                }
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return showCamera ? images.size() + 1 : images.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (showCamera && position == 0) {
            return TYPE_CAMERA;
        }
        return TYPE_IMAGE;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        int type = getItemViewType(i);
        if (type == TYPE_CAMERA) {
            view = inflater.inflate(R.layout.list_item_camera, viewGroup, false);
            // The camera cell is inflated fresh, and its null tag lets the image branch spot such
            // a view and inflate a proper image cell in its place.
            view.setTag(null);
        } else if (type == TYPE_IMAGE) {
            ImageViewHolder holder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.list_item_image,
                        viewGroup, false);
                holder = new ImageViewHolder(view);
            } else {
                holder = (ImageViewHolder) view.getTag();
                if (holder == null) {
                    view = inflater.inflate(
                            R.layout.list_item_image, viewGroup, false);
                    holder = new ImageViewHolder(view);
                }
            }
            holder.bind(getItem(i));
        }

        // Applies the shared layoutParams only when the height differs from columnWidth; until
        // setColumnWidth runs, those params fill the parent.
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) view.getLayoutParams();
        if (params.height != columnWidth) {
            view.setLayoutParams(layoutParams);
        }

        return view;
    }

    @Override
    public ImageItem getItem(int i) {
        // With the camera shown, position 0 is the camera and returns null, and image positions
        // shift by one; otherwise positions index images directly.
        if (showCamera) {
            if (i == 0) return null;
            return images.get(i - 1);
        }
        return this.images.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    /**
     * contains and remove use ImageItem.equals, so an item whose path differs only in case toggles
     * the existing entry off.
     */
    public void toggleSelected(ImageItem image) {
        if (selectedImages.contains(image)) {
            selectedImages.remove(image);
        } else {
            selectedImages.add(image);
        }
        notifyDataSetChanged();
    }

    /**
     * Drops the whole selection before the swap, and clears the list in place when given null or
     * empty input.
     */
    public void setImages(List<ImageItem> newImages) {
        selectedImages.clear();
        if (newImages != null && newImages.size() > 0) {
            this.images = newImages;
        } else {
            this.images.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Adds to the current selection without clearing it first. Paths not in images, or already
     * selected, are ignored. Redraws only if something ends up selected.
     */
    public void selectPaths(ArrayList<String> paths) {
        for (String path : paths) {
            ImageItem image = findImage(path);
            if (image != null && !selectedImages.contains(image)) {
                selectedImages.add(image);
            }
        }

        if (selectedImages.size() > 0) {
            notifyDataSetChanged();
        }
    }

    public void setColumnWidth(int columnWidth) {
        if (this.columnWidth == columnWidth) return;
        this.columnWidth = columnWidth;
        // Cells become squares of columnWidth pixels; the early return above skips rebuilding the
        // params and redrawing when the width is unchanged.
        layoutParams = new AbsListView.LayoutParams(this.columnWidth, this.columnWidth);
        notifyDataSetChanged();
    }

    public void setShowCamera(boolean show) {
        if (showCamera == show) return;
        showCamera = show;
        notifyDataSetChanged();
    }

    public void setShowSelect(boolean show) {
        // Does not redraw, so the change shows only as cells are next bound.
        showSelect = show;
    }


    class ImageViewHolder {
        ImageView thumb;
        ImageView checkIcon;
        View mask;

        ImageViewHolder(View view) {
            thumb = view.findViewById(R.id.image_thumb);
            checkIcon = view.findViewById(R.id.image_check);
            mask = view.findViewById(R.id.image_mask);
            view.setTag(this);
        }

        void bind(final ImageItem data) {
            // getItem returns null for the camera position, so there is nothing to bind.
            if (data == null) return;

            if (showSelect) {
                this.checkIcon.setVisibility(View.VISIBLE);
                if (selectedImages.contains(data)) {
                    this.checkIcon.setImageResource(R.drawable.image_selected);
                    this.mask.setVisibility(View.VISIBLE);
                } else {
                    this.checkIcon.setImageResource(R.drawable.image_unselected);
                    this.mask.setVisibility(View.GONE);
                }
            } else {
                this.checkIcon.setVisibility(View.GONE);
            }

            final File file = new File(data.path);
            // The thumb's tag remembers the last path loaded into it, so rebinding a recycled cell
            // to the same path skips the reload. Nothing loads while columnWidth is 0, and once
            // set it also serves as the size passed to the loader.
            if (columnWidth > 0 && !StringUtils.equals(data.path, (String) thumb.getTag())) {
                thumb.setTag(data.path);
                ImageLoadHelper.displayFile(data.path, thumb, columnWidth);
            }
        }
    }


}
