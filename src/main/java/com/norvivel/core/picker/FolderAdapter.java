/*
 * Backs the image picker's folder list. Position 0 is an extra "all images" row, followed by one
 * row per folder. Row 0 shows the summed image count of every folder and the first folder's cover.
 * Other rows show their folder's name, count and cover, loaded at the folder_cover_size dimension.
 * selectedIndex picks the row that shows the check indicator and counts the extra row, so the
 * folder at list index k is row k + 1.
 */
package com.norvivel.core.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvivel.core.base.BasePickerAdapter;
import com.norvivel.core.bean.FolderItem;
import com.norvivel.core.utils.ImageLoadHelper;
import com.norvivel.eqpro.R;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends BasePickerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<FolderItem> folders = new ArrayList<FolderItem>();

    int thumbSize;
    int selectedIndex = 0;

    public FolderAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        thumbSize = this.context.getResources().getDimensionPixelOffset(
                R.dimen.folder_cover_size);
    }

    /**
     * Sums image counts over all folders for row 0; with no folders it gives 0.
     */
    private int imageCount() {
        int count = 0;
        if (folders != null && folders.size() > 0) {
            for (FolderItem f : folders) {
                count += f.images.size();
            }
        }
        return count;
    }

    /**
     * Null or empty input clears the current list in place instead of storing null, which keeps
     * the field non-null for getCount and getView.
     */
    public void setFolders(List<FolderItem> folders) {
        if (folders != null && folders.size() > 0) {
            this.folders = folders;
        } else {
            this.folders.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One more than the folder count because of the all-images row, so the count is 1 even
        // with no folders.
        return folders.size() + 1;
    }

    @Override
    public FolderItem getItem(int i) {
        // Row 0 has no folder of its own and returns null; row i maps to folders[i - 1], so row 1
        // is the first folder.
        if (i == 0) return null;
        return folders.get(i - 1);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled view brings back the holder it stored in its tag, so findViewById runs only
        // for newly inflated rows.
        FolderViewHolder folderViewHolder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_folder, viewGroup, false);
            folderViewHolder = new FolderViewHolder(view);
        } else {
            folderViewHolder = (FolderViewHolder) view.getTag();
        }

        if (folderViewHolder != null) {

            if (i == 0) {
                folderViewHolder.nameView.setText("所有图片");
                // The count is a number followed by a fixed suffix, so 12 images show as "12张".
                folderViewHolder.countView.setText(imageCount() + "张");
                if (folders.size() > 0)
                    ImageLoadHelper.displayFile(folders.get(0).cover.path,
                            folderViewHolder.cover, thumbSize);
            } else {
                folderViewHolder.bind(getItem(i));
            }

            if (selectedIndex == i) {
                folderViewHolder.checkView.setVisibility(View.VISIBLE);
            } else {
                folderViewHolder.checkView.setVisibility(View.INVISIBLE);
            }
        }
        return view;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        // Returns early without a redraw when that row is already selected.
        if (selectedIndex == index) return;
        selectedIndex = index;
        notifyDataSetChanged();
    }

    class FolderViewHolder {

        ImageView cover;
        TextView nameView;
        TextView countView;
        ImageView checkView;

        FolderViewHolder(View view) {
            cover = view.findViewById(R.id.folder_cover);
            nameView = view.findViewById(R.id.folder_name);
            countView = view.findViewById(R.id.folder_size);
            checkView = view.findViewById(R.id.folder_indicator);
            view.setTag(this);
        }

        void bind(final FolderItem data) {
            this.nameView.setText(data.name);
            this.countView.setText(data.images.size() + "张");
            ImageLoadHelper.displayFile(data.cover.path, cover, thumbSize);
        }
    }
}
