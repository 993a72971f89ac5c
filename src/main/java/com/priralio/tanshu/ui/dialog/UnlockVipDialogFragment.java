/*
 * Shows a VIP-unlock dialog that plays a one-shot Lottie animation, then switches to a looping one
 * and, if a phone string was given, reveals it with a scale bounce. The confirm button sends the
 * user either to binding or to payment, depending on the UserManager first-login and visitor
 * flags, and closes the dialog; the close icon only dismisses it. The phone text comes from the
 * constructor and is read only inside the animation-end callback.
 */
package com.priralio.tanshu.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.priralio.tanshu.R;
import com.priralio.tanshu.base.BaseDialogFragment;
import com.priralio.tanshu.ui.activity.BindActivity;
import com.priralio.tanshu.ui.activity.MoneyActivity;
import com.priralio.tanshu.util.UserManager;

public class UnlockVipDialogFragment extends BaseDialogFragment {

    /**
     * Text shown in tv_phone after the intro animation; null or empty leaves that view untouched.
     */
    private final String phone;

    public UnlockVipDialogFragment(String phone) {
        this.phone = phone;
    }

    public static UnlockVipDialogFragment newInstance(String phone) {
        return new UnlockVipDialogFragment(phone);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_dialog_unlock, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            // A visitor on first login goes to BindActivity with isToPay set, so binding comes
            // before payment; everyone else goes straight to MoneyActivity. The dialog is
            // dismissed in both cases after the activity is started.
            if (UserManager.getInstance().isLoginFirst() && UserManager.getInstance().isVisitor()) {
                Intent intent = new Intent(getActivity(), BindActivity.class);
                intent.putExtra("isToPay", true);
                startActivity(intent);
            } else {
                startActivity(new Intent(getActivity(), MoneyActivity.class));
            }
            dismiss();

        });
        view.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());

        LottieAnimationView lottieView = view.findViewById(R.id.lottie);
        //设置动画资源文件
        lottieView.setAnimation("lottie_unlock_vip.zip");
        lottieView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                lottieView.setAnimation("lottie_unlock_vip2.zip");
                lottieView.setRepeatCount(Integer.MAX_VALUE);
                // Removing the listeners before replaying keeps the end of the looping animation
                // from running this block again.
                lottieView.removeAllAnimatorListeners();
                lottieView.playAnimation();
                if (!TextUtils.isEmpty(phone)) {
                    TextView tvPhone = view.findViewById(R.id.tv_phone);
                    tvPhone.setText(phone);
                    tvPhone.setVisibility(View.VISIBLE);
                    showPhoneAnim(tvPhone);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        //开始动画
        lottieView.playAnimation();
    }

    /**
     * Runs scaleX and scaleY through the same keyframes together, so the view overshoots to 1.2,
     * dips to 0.8, rises to 1.2, dips to 0.9 and settles at 1. The four segments split the 1000 ms
     * fraction evenly, about 250 ms each, before the decelerate curve bends the timing.
     */
    private void showPhoneAnim(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.2f, 0.8f, 1.2f, 0.9f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 0.8f, 1.2f, 0.9f, 1f);
        animatorSet.playTogether(scaleX, scaleY);
        animatorSet.setDuration(1000);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.start();
    }

}
