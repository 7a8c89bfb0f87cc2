/*
 * Lets the user pick JPEG or PNG images from the device's media store and returns their file paths
 * to the caller. updateMedia queries the store newest first and keeps two views of the result: a
 * flat list of every image and a map from each parent directory to its images. One adapter is
 * created on the first call and only re-fed on later calls. The selected-path list is passed by
 * reference to that adapter, and updateSelected redraws the button labels from its size. Back
 * finishes with RESULT_CANCEL, and apply finishes with RESULT_APPLY and the paths.
 */
package com.netease.onmyoji;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NeoXImagePickerActivity extends Activity {
    /**
     * Custom codes that callers use to start this activity and to tell a cancel from an apply.
     */
    public static final int REQUEST_CODE=10001;
    public static final int RESULT_CANCEL = 10002;
    public static final int RESULT_APPLY = 10003;

    private int             m_max_select_num        =   1;
    private TextView        m_previewText			=   null;
    private TextView        m_applyText             =   null;
    private TextView        m_textDir				=   null;
    private GridView        m_gridview				=	null;
    private View            m_container				=	null;
    private View            m_empty_view			=	null;

    /**
     * Every image, newest first; the default content of the grid.
     */
    private List<MediaBean> m_allMediaBeenList      =   new ArrayList<MediaBean>();
    /**
     * Keyed by absolute parent directory path; holds bean instances separate from those in the
     * flat list.
     */
    private HashMap<String, List<MediaBean>>
                            m_allMediaBeenMap       =   new HashMap<String, List<MediaBean>>();
    private MediaAdapter    m_gridviewAdapter       =   null;
    /**
     * The same list object is handed to the adapter and returned under apply_image_path.
     */
    private ArrayList<String> m_selectedList        =   new ArrayList<String>();
    private ArrayList<CharSequence> m_dirList       =   new ArrayList<CharSequence>();


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        Intent in           = getIntent();
        // Falls back to 1 when the caller sets no limit.
        m_max_select_num    = in.getIntExtra("max_select_num", 1);

        setContentView( R.layout.neox_imagepicker_layout );
        // top_left
        LinearLayout btn_back = (LinearLayout)findViewById( R.id.button_back );
        btn_back.setClickable( true );
        btn_back.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCEL);
                finish();
            }
        });

        View center = findViewById(R.id.top_center);
        center.setClickable(false);

        LinearLayout img_arrow = (LinearLayout)findViewById( R.id.img_arrow );
        img_arrow.setVisibility(View.GONE);

        m_textDir = (TextView)findViewById( R.id.text_dir );

        m_previewText = (TextView)findViewById( R.id.button_preview);
        m_previewText.setVisibility(View.GONE);
        m_previewText.setClickable(true);
        m_previewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_selectedList.size() <= 0){
                    return;
                }
            }
        });
        m_applyText = (TextView)findViewById( R.id.button_apply);
        m_applyText.setClickable(true);
        m_applyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int sel_num = m_selectedList.size();
                if(sel_num <= 0 ){
                    return;
                }
                // A selection over the limit shows a toast and keeps the activity open instead of
                // returning.
                if(sel_num > m_max_select_num){
                    Toast.makeText(NeoXImagePickerActivity.this, "最多只能选择"+m_max_select_num+"张图", Toast.LENGTH_SHORT ).show();
                    return;
                }

                Intent result = new Intent();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("apply_image_path", m_selectedList);
                result.putExtras(bundle);
                setResult(RESULT_APPLY, result);

                finish();
            }
        });

        m_container = findViewById(R.id.container);
        m_empty_view = findViewById(R.id.empty_view);
        m_gridview = (GridView)findViewById( R.id.gridview );

        // The views must be looked up first, because updateMedia and updateSelected write to them;
        // passing the all-images label shows every image.
        updateMedia( getString(R.string.neox_pick_image_dir_name));
        updateSelected();
    }

    private void updateMedia(CharSequence dir_name){
        /* 获取所有图片 */
        Uri image_store_uri     =   MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection     =   new String[]{
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.ImageColumns.DISPLAY_NAME
        };

        ContentResolver cr = getContentResolver();
        // Only JPEG and PNG rows, sorted so the most recently modified come first.
        Cursor cursor = cr.query(image_store_uri, projection, "mime_type=? or mime_type=?", new String[]{"image/jpeg", "image/png"}, "date_modified desc");

        // A null cursor leaves the previous lists as they were; on the first call they are still
        // empty, so the empty view is shown.
        if(cursor != null){
            m_allMediaBeenList.clear();
            m_allMediaBeenMap.clear();
           while (cursor.moveToNext()){
                String path            = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));          // 图片路径
                // Integer division truncates, so 1536 bytes becomes 1 KB and anything under 1024
                // bytes becomes 0.
                int size              = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.SIZE)) / 1024;     // 图片文件大小，单位KB
                String display_name    = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));  // 图片文件名

               /* 查找所有图片 */
               m_allMediaBeenList.add(new MediaBean(0, path, size, display_name));

               /* 枚举图片的父目录，并在hashmap中设置 */
                String parentPath = new File( path ).getParentFile().getAbsolutePath();

                // Appends to the existing group for a directory already seen; otherwise a new
                // group is created below.
                if(m_allMediaBeenMap.containsKey(parentPath)){
                    List<MediaBean> itemList = m_allMediaBeenMap.get(parentPath);
                    itemList.add(new MediaBean(0, path, size, display_name));
                    continue;
                }

                List<MediaBean> itemList = new ArrayList<MediaBean>();
                itemList.add(new MediaBean(0, path, size, display_name));
                m_allMediaBeenMap.put( parentPath, itemList );
            }
            cursor.close();
        }

        if(m_gridviewAdapter == null){
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            // Built only once; each cell size is a third of the screen width, so a 1080 px wide
            // screen gives 360.
            m_gridviewAdapter = new MediaAdapter(this, m_allMediaBeenList, m_selectedList, screenWidth/3, m_max_select_num );
            m_gridview.setAdapter(m_gridviewAdapter);

            if( m_allMediaBeenList.size() > 0 ){
                m_container.setVisibility(View.VISIBLE);
                m_empty_view.setVisibility(View.GONE);
            }else{
                m_container.setVisibility(View.GONE);
                m_empty_view.setVisibility(View.VISIBLE);
            }
            m_textDir.setText( getString(R.string.neox_pick_image_dir_name) );
        }else{
            // The flat list is used for the all-images label and for any name that is not a known
            // directory key.
            if( dir_name.equals(getString(R.string.neox_pick_image_dir_name)) || (m_allMediaBeenMap.containsKey( dir_name) == false) ){
                m_gridviewAdapter.updateData(m_allMediaBeenList);
                if( m_allMediaBeenList.size() > 0 ){
                    m_container.setVisibility(View.VISIBLE);
                    m_empty_view.setVisibility(View.GONE);
                }else{
                    m_container.setVisibility(View.GONE);
                    m_empty_view.setVisibility(View.VISIBLE);
                }
                m_textDir.setText( getString(R.string.neox_pick_image_dir_name) );

            }else{
                List<MediaBean> items = m_allMediaBeenMap.get(dir_name);
                m_gridviewAdapter.updateData(items);
                if( items.size() > 0 ) {
                    m_container.setVisibility(View.VISIBLE);
                    m_empty_view.setVisibility(View.GONE);
                }else{
                    m_container.setVisibility(View.GONE);
                    m_empty_view.setVisibility(View.VISIBLE);
                }

                // Only the last path segment is shown, so "/sdcard/DCIM/Camera" shows as "Camera".
                File file = new File(dir_name.toString());
                m_textDir.setText( file.getName() );
            }
        }
        // Rebuilt on every call: the all-images label first, then each directory path in the
        // HashMap's unspecified order.
        m_dirList.clear();
        m_dirList.add( getString(R.string.neox_pick_image_dir_name));
        String[] items = m_allMediaBeenMap.keySet().toArray(new String[0]);
        for(int i=0; i<items.length; i++){
            m_dirList.add(items[i]);
        }
    }

    public void updateSelected(){
        int sel_num = m_selectedList.size();
        // With 2 selected and a limit of 3 the label ends in "(2/3)".
        m_applyText.setText( String.format(getString(R.string.neox_pick_image_use)+"(%d/%d)", sel_num, m_max_select_num) );
        if(sel_num > 0){
            // Higher alpha (0xDE) makes the buttons look active once something is selected; 0x4D
            // dims them when nothing is.
            m_applyText.setTextColor(0xDEFFFFFF);
            m_previewText.setTextColor(0xDEFFFFFF);
        }else{
            m_applyText.setTextColor(0x4DFFFFFF);
            m_previewText.setTextColor(0x4DFFFFFF);
        }
    }

    public void updateSelected(boolean refresh){
        updateSelected();
        if(refresh){
            // Relies on the adapter that onCreate's first updateMedia call created.
            m_gridviewAdapter.notifyDataSetChanged();
        }
    }
}
