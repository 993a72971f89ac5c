/*
 * Shows a VIP-expired dialog whose pay button closes it and opens MoneyActivity, and whose close
 * button only dismisses it.
 */
package com.priralio.tanshu.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priralio.tanshu.R;
import com.priralio.tanshu.base.BaseDialogFragment;
import com.priralio.tanshu.ui.activity.MoneyActivity;

public class VipExpiredDialogFragment extends BaseDialogFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public VipExpiredDialogFragment() {
    }


    public static VipExpiredDialogFragment newInstance() {
        return new VipExpiredDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_vip_expired_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(com.chuangao.shouji.R.id.btn_pay).setOnClickListener(v->{
            // dismissAllowingStateLoss lets the dialog close even after the host has saved its
            // state; the payment screen is then started from the still-attached fragment.
            dismissAllowingStateLoss();
            startActivity(new Intent(getActivity(), MoneyActivity.class));
        });
        // The close button only dismisses and leads nowhere.
        view.findViewById(R.id.ib_close).setOnClickListener(v ->dismiss());
    }
}
