/*
 * Builds an in-memory gallery from the MediaStore image table on creation: an all-images folder
 * first, then one folder per parent directory. The current folder is shown in a GridView whose
 * first cell can launch the camera. Tapping a picture toggles its path in mSelectedResults, capped
 * at maxImageNumber, and the adapter redraws check marks from that list. Confirming, or coming
 * back from a successful photo, puts the path list in the result intent and finishes. The folder
 * label opens a dialog that switches which folder the adapter reads.
 */
package com.garretor.conveniencecardriver.views.multiple_images_selector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.views.multiple_images_selector.models.FolderItem;
import com.garretor.conveniencecardriver.views.multiple_images_selector.models.ImageItem;
import com.garretor.conveniencecardriver.views.multiple_images_selector.utilities.StringUtils;

import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片选择：列出手机里的图片（可按目录切换），最多选 selector_max_image_number 张、
 * 每张不小于 selector_min_image_size 字节，可拍照；确定后以 selector_results 返回绝对路径列表。
 */
public class ImagesSelectorActivity extends Activity implements View.OnClickListener,
        OnImageRecyclerViewInteractionListener, OnFolderRecyclerViewInteractionListener {

    /**
     * Used only to recognise the camera's result in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 694;

    private int maxImageNumber;
    private int minImageSize;
    private boolean showCamera;
    // 已选图片的绝对路径
    private ArrayList<String> mSelectedResults;

    // 所有目录，第一个为"所有图片"
    private List<FolderItem> mFolders = new ArrayList<FolderItem>();
    private FolderItem mCurrentFolder;
    private File mTempImageFile;

    private GridView selectorGrid;
    private Button selectorConfirm;
    private TextView selectorFolder;
    private ImagesAdapter mAdapter;
    private ImageOptions imageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.selector_activity);

        Intent intent = getIntent();
        // Defaults when the caller gives no extras: at most 9 images, no minimum byte size and the
        // camera cell shown. Initial paths are copied into this activity's own list.
        maxImageNumber = intent.getIntExtra("selector_max_image_number", 9);
        minImageSize = intent.getIntExtra("selector_min_image_size", 0);
        showCamera = intent.getBooleanExtra("selector_show_camera", true);
        mSelectedResults = new ArrayList<String>();
        ArrayList<String> initial = intent.getStringArrayListExtra("selector_initial_selected_list");
        if (initial != null) {
            mSelectedResults.addAll(initial);
        }

        findViewById(R.id.selector_back).setOnClickListener(this);
        selectorConfirm = (Button) findViewById(R.id.selector_confirm);
        selectorConfirm.setOnClickListener(this);
        selectorFolder = (TextView) findViewById(R.id.selector_folder);
        selectorFolder.setOnClickListener(this);
        selectorGrid = (GridView) findViewById(R.id.selector_grid);

        // Thumbnails are decoded at 200x200 and centre-cropped.
        imageOptions = new ImageOptions.Builder().setSize(200, 200).setCrop(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
        // loadImages always adds the all-images folder first, even when the query gives no cursor,
        // so get(0) below has an element.
        loadImages();
        mCurrentFolder = mFolders.get(0);
        selectorFolder.setText(mCurrentFolder.name);
        mAdapter = new ImagesAdapter();
        selectorGrid.setAdapter(mAdapter);
        selectorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item is the camera cell.
                Object item = mAdapter.getItem(position);
                if (item == null) {
                    launchCamera();
                } else {
                    onImageItemInteraction((ImageItem) item);
                }
            }
        });
        // Shows the count of any preselected paths, e.g. 2 of 9, and enables the button if there
        // are any.
        updateConfirmButton();
    }

    // 从媒体库读取不小于 minImageSize 的图片，按目录分组
    private void loadImages() {
        FolderItem allFolder = new FolderItem("所有图片", "");
        mFolders.add(allFolder);
        // LinkedHashMap keeps folders in order of first appearance. Rows come newest first, so the
        // folder of the newest image follows the all-images folder.
        Map<String, FolderItem> folderMap = new LinkedHashMap<String, FolderItem>();
        String[] projection = {MediaStore.Images.Media.DATA};
        // Only images of at least minImageSize bytes are returned, newest first. With minImageSize
        // 0, every image matches.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Images.Media.SIZE + " >= ?", new String[]{String.valueOf(minImageSize)},
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                // Column 0 is DATA, the only projected column.
                String path = cursor.getString(0);
                if (path == null) {
                    continue;
                }
                File file = new File(path);
                // Entries whose file no longer exists on disk are skipped.
                if (!file.exists()) {
                    continue;
                }
                // The same ImageItem goes into both the all-images folder and its own directory's
                // folder.
                ImageItem imageItem = new ImageItem(path);
                allFolder.addImageItem(imageItem);
                String folderPath = file.getParent();
                FolderItem folder = folderMap.get(folderPath);
                if (folder == null) {
                    folder = new FolderItem(StringUtils.getLastPathSegment(folderPath), folderPath);
                    folderMap.put(folderPath, folder);
                    mFolders.add(folder);
                }
                folder.addImageItem(imageItem);
            }
        } finally {
            // The cursor is closed even if reading a row throws.
            cursor.close();
        }
    }

    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an app that handles the capture intent, the user gets a toast and nothing
        // starts.
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "没有找到相机", Toast.LENGTH_SHORT).show();
            return;
        }
        // Falls back to internal storage when external files are unavailable.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getFilesDir();
        }
        dir.mkdirs();
        // The millisecond timestamp gives each capture its own file name.
        mTempImageFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempImageFile));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            // A photo counts only when the camera reports success and the file exists.
            if (resultCode == RESULT_OK && mTempImageFile != null && mTempImageFile.exists()) {
                // 拍照后直接返回
                if (mSelectedResults.size() >= maxImageNumber) {
                    mSelectedResults.remove(mSelectedResults.size() - 1);
                }
                mSelectedResults.add(mTempImageFile.getAbsolutePath());
                returnResults();
            } else if (mTempImageFile != null) {
                // A cancelled or failed capture deletes the temporary file.
                mTempImageFile.delete();
            }
        }
    }

    @Override
    public void onImageItemInteraction(ImageItem item) {
        // Selection is matched by path string, so the same file counts once whichever folder it
        // was tapped in.
        if (mSelectedResults.contains(item.path)) {
            mSelectedResults.remove(item.path);
        } else if (mSelectedResults.size() >= maxImageNumber) {
            Toast.makeText(this, "最多只能选择" + maxImageNumber + "张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            mSelectedResults.add(item.path);
        }
        updateConfirmButton();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFolderItemInteraction(FolderItem item) {
        mCurrentFolder = item;
        selectorFolder.setText(item.name);
        mAdapter.notifyDataSetChanged();
        // Jumps to the top of the newly chosen folder.
        selectorGrid.setSelection(0);
    }

    private void updateConfirmButton() {
        selectorConfirm.setText("确定(" + mSelectedResults.size() + "/" + maxImageNumber + ")");
        // Disabled at zero, so an empty list cannot be confirmed from this button.
        selectorConfirm.setEnabled(mSelectedResults.size() > 0);
    }

    private void returnResults() {
        Intent data = new Intent();
        // The caller reads the chosen absolute paths under this key.
        data.putStringArrayListExtra("selector_results", mSelectedResults);
        setResult(RESULT_OK, data);
        finish();
    }

    // 选择目录
    private void showFolders() {
        String[] names = new String[mFolders.size()];
        for (int i = 0; i < mFolders.size(); i++) {
            // Labels show the image count, e.g. a name followed by (12).
            names[i] = mFolders.get(i).name + "(" + mFolders.get(i).mImages.size() + ")";
        }
        new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dialog indices match mFolders positions because names was filled in the same
                // order.
                onFolderItemInteraction(mFolders.get(which));
            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selector_back:
                finish();
                break;
            case R.id.selector_confirm:
                returnResults();
                break;
            case R.id.selector_folder:
                showFolders();
                break;
        }
    }

    /**
     * 图片网格；显示相机时第一格为拍照（getItem 为 null）
     */
    private class ImagesAdapter extends BaseAdapter {

        /**
         * Number of leading cells taken by the camera, 1 or 0.
         */
        private int cameraCount() {
            return showCamera ? 1 : 0;
        }

        @Override
        public int getCount() {
            // For example, 10 images with the camera shown give 11 cells.
            return mCurrentFolder.mImages.size() + cameraCount();
        }

        @Override
        public Object getItem(int position) {
            if (position < cameraCount()) {
                return null;
            }
            // Shifts past the camera cell, so with the camera shown, position 1 is image 0.
            return mCurrentFolder.mImages.get(position - cameraCount());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflates only when there is no recycled view to reuse.
                convertView = getLayoutInflater().inflate(R.layout.selector_item_image, parent, false);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.selector_item_image);
            TextView check = (TextView) convertView.findViewById(R.id.selector_item_check);
            TextView camera = (TextView) convertView.findViewById(R.id.selector_item_camera);
            ImageItem item = (ImageItem) getItem(position);
            if (item == null) {
                // Clears the thumbnail so a recycled cell does not show an earlier picture behind
                // the camera cell.
                image.setImageDrawable(null);
                camera.setVisibility(View.VISIBLE);
                check.setVisibility(View.GONE);
            } else {
                camera.setVisibility(View.GONE);
                // Loads the thumbnail through xUtils with the shared 200x200 options.
                x.image().bind(image, item.path, imageOptions);
                // The check mark is recomputed on every bind because cells are recycled between
                // positions.
                check.setVisibility(mSelectedResults.contains(item.path) ? View.VISIBLE : View.GONE);
            }
            return convertView;
        }
    }
}
