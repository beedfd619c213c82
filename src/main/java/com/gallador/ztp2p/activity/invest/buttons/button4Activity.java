/*
 * Shows the project_detail layout and nothing more: onCreate sets it as content, with no data
 * loading or input handling.
 */
package com.gallador.ztp2p.activity.invest.buttons;

import android.app.Activity;
import android.os.Bundle;

import com.gallador.ztp2p.R;

public class button4Activity extends Activity{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_detail);
    }
    
    
}
