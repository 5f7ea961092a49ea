package com.obdanex.mandalacoloringbook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Grid of the pictures to colour. A tap opens DrawingActivity on that picture.
 */
public class SelectPicture extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_picture);

        GridView gridView = (GridView) findViewById(R.id.select_grid_view);
        gridView.setAdapter(new AdapterGridSelectFrame(this, Global.picBackID));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Global.PlayClickSound();
                // The position indexes picBackID and picTransID, as DrawingActivity reads them.
                Intent intent = new Intent(SelectPicture.this, DrawingActivity.class);
                intent.putExtra("picNum", position);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Home finished itself when it opened this screen, so it is started again.
        Global.PlayClickSound();
        startActivity(new Intent(this, Home.class));
        finish();
    }
}
