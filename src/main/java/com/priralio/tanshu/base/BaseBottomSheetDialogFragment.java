package com.priralio.tanshu.base;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.priralio.tanshu.R;

/**
 * 底部弹窗，去掉默认白色背景，由布局自己画
 */
public class BaseBottomSheetDialogFragment extends BottomSheetDialogFragment {

    @Override
    public void onStart() {
        super.onStart();
        View sheet = getDialog().findViewById(R.id.design_bottom_sheet);
        if (sheet != null) {
            // a tint also covers the shape background the behavior may set on first layout
            sheet.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
        }
    }
}
