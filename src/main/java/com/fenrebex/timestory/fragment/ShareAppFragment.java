/*
 * Shows a share sheet for one user id. showFragment stores the id and the manager, then adds this
 * fragment over the activity content. The view built after that hides the first and last icons and
 * wires the four in the middle. Each wired icon loads the avatar from the profile's face URL,
 * crops it to a 400 by 400 circle, and hands it to ShareAppUtil with the id and a platform type.
 * It then pops the back stack, and a tap on the background also pops it.
 */
package com.fenrebex.timestory.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.utils.GetUserFace;
import com.fenrebex.timestory.utils.ShareAppUtil;
import com.fenrebex.timestory.utils.ShareUtil;
import com.facebook.fresco.helper.Phoenix;
import com.facebook.fresco.helper.listener.IResult;
import com.tencent.imsdk.TIMUserProfile;

public class ShareAppFragment extends Fragment {
    View rootView;
    /**
     * Set by showFragment and used by hideFragment to undo the add.
     */
    FragmentManager fragmentManager;
    /**
     * Set in showFragment before the view exists. initData reads it once the committed transaction
     * creates the view.
     */
    String userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_share, null);
        initData();
        return rootView;
    }

    private void initData() {
        ImageView poImage1 = rootView.findViewById(R.id.po_image1);
        ImageView poImage2 = rootView.findViewById(R.id.po_image2);
        ImageView poImage3 = rootView.findViewById(R.id.po_image3);
        ImageView poImage4 = rootView.findViewById(R.id.po_image4);
        ImageView poImage5 = rootView.findViewById(R.id.po_image5);
        ImageView poImage6 = rootView.findViewById(R.id.po_image6);
        // ShareFragment uses the same layout. Here only the four middle icons stay visible.
        poImage1.setVisibility(View.GONE);
        poImage6.setVisibility(View.GONE);

        // Looked up once when the view is built, and every click reuses the result. If it is null,
        // the four icons do nothing when tapped.
        TIMUserProfile profile = new GetUserFace(userId).init();

        poImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (profile != null) {
                    // The avatar arrives asynchronously, so sharing and closing happen in
                    // onResult, not when the icon is tapped.
                    Phoenix.with(getContext())
                            .setUrl(profile.getFaceUrl())
                            .setResult(new IResult<Bitmap>() {
                                @Override
                                public void onResult(Bitmap bitmap) {
                                    ShareAppUtil.getInstance(ShareAppFragment.this.getActivity())
                                            .setUserHead(toRoundBitmap(bitmap))
                                            .setUserId(userId)
                                            .setShareType(ShareUtil.SHARE_QQ)
                                            .share();
                                    // share() gets the activity before this pop detaches the
                                    // fragment.
                                    hideFragment();
                                }
                            })
                            .load();
                }
            }
        });
        // Same flow as poImage2, with the SHARE_QQ_ZONE type.
        poImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (profile != null) {
                    Phoenix.with(getContext())
                            .setUrl(profile.getFaceUrl())
                            .setResult(new IResult<Bitmap>() {
                                @Override
                                public void onResult(Bitmap bitmap) {
                                    ShareAppUtil.getInstance(ShareAppFragment.this.getActivity())
                                            .setUserHead(toRoundBitmap(bitmap))
                                            .setUserId(userId)
                                            .setShareType(ShareUtil.SHARE_QQ_ZONE)
                                            .share();
                                    hideFragment();
                                }
                            })
                            .load();
                }
            }
        });
        // Same flow, with the SHARE_WX_FRIEND type.
        poImage4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (profile != null) {
                    Phoenix.with(getContext())
                            .setUrl(profile.getFaceUrl())
                            .setResult(new IResult<Bitmap>() {
                                @Override
                                public void onResult(Bitmap bitmap) {
                                    ShareAppUtil.getInstance(ShareAppFragment.this.getActivity())
                                            .setUserHead(toRoundBitmap(bitmap))
                                            .setUserId(userId)
                                            .setShareType(ShareUtil.SHARE_WX_FRIEND)
                                            .share();
                                    hideFragment();
                                }
                            })
                            .load();
                }
            }
        });
        // Same flow, with the SHARE_WX_CIRCLE type.
        poImage5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (profile != null) {
                    Phoenix.with(getContext())
                            .setUrl(profile.getFaceUrl())
                            .setResult(new IResult<Bitmap>() {
                                @Override
                                public void onResult(Bitmap bitmap) {
                                    ShareAppUtil.getInstance(ShareAppFragment.this.getActivity())
                                            .setUserHead(toRoundBitmap(bitmap))
                                            .setUserId(userId)
                                            .setShareType(ShareUtil.SHARE_WX_CIRCLE)
                                            .share();
                                    hideFragment();
                                }
                            })
                            .load();
                }
            }
        });
        // Taps that land on the root outside the icons close the sheet.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideFragment();
            }
        });
    }

    /**
     * Scaling first makes every avatar 400 by 400, whatever its source size or aspect ratio, so
     * the fixed circle fits it exactly.
     */
    private static Bitmap toRoundBitmap(Bitmap bitmap) {

        bitmap = Bitmap.createScaledBitmap(bitmap, 400, 400, true);

        Bitmap output = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The opaque circle, centred at (200, 200) with radius 200, is the mask. The corner (0, 0)
        // is about 283 pixels from the centre, outside the circle, so it stays transparent.
        canvas.drawCircle(200, 200, 200, paint);

        paint.reset();
        // SRC_IN keeps bitmap pixels only where the circle already has alpha. reset first clears
        // the anti-alias flag that was set for the circle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    /**
     * Must be called before the view is created and before hideFragment, since both depend on the
     * id and manager stored here.
     */
    public void showFragment(FragmentManager fragmentManager, String id) {
        userId = id;
        this.fragmentManager = fragmentManager;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The sheet slides in from the bottom when added. The fourth animation plays when the pop
        // removes it, and exit and pop-enter get none.
        transaction.setCustomAnimations(R.anim.fragmentv_slide_bottom_enter, 0, 0, R.anim.fragmentv_slide_top_exit);
        // Added on top of the activity's content root, above whatever is already there rather than
        // replacing it.
        transaction.add(android.R.id.content, this, "ShareAppFragment");
        // Recording the add lets popBackStack in hideFragment undo it.
        transaction.addToBackStack(null);
        // Commits even after the activity has saved its state, in which case the add may not
        // survive a restore.
        transaction.commitAllowingStateLoss();
    }

    public void hideFragment() {
        // Pops the newest back stack entry, which is this sheet's add only if nothing was pushed
        // after it.
        fragmentManager.popBackStack();
    }

    /**
     * 在图片上绘制图标、应用名和统计文字
     */
    private Bitmap addTimeFlag(Bitmap bitmap) {

        int bitmapW = bitmap.getWidth();
        int bitmapH = bitmap.getHeight();

        // Drawing onto a same-size copy leaves the source bitmap untouched.
        Bitmap newb = Bitmap.createBitmap(bitmapW, bitmapH, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(newb);

        canvas.drawBitmap(bitmap, 0, 0, null);

        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        logo = getNewBitmap(logo, 400, 400);

        // The logo is scaled to 400 by 400 and its top-left corner goes at (200, 200).
        canvas.drawBitmap(logo, 200, 200, null);

        //分享图标
        Bitmap shareCode = BitmapFactory.decodeResource(getResources(), R.drawable.ic_share_logo);
        shareCode = getNewBitmap(shareCode, 500, 500);

        // The offsets are measured from the bottom-right corner. On a 2100 by 3000 bitmap, the
        // 500-pixel icon's top-left lands at (1450, 2000).
        canvas.drawBitmap(shareCode, bitmapW - 650, bitmapH - 1000, null);

        Paint p = new Paint();

        p.setColor(Color.WHITE);
        p.setTextSize(120);
        // With CENTER alignment, each x below is the middle of the text and each y is its
        // baseline.
        p.setTextAlign(Paint.Align.CENTER);

        canvas.drawText(getResources().getString(R.string.my_app_name), 800, 450, p);

        //今日步数
        float w1 = (bitmapW * 1) / 7f;
        // The columns sit at 1/7, 3/7 and 5/7 of the width, and the first text row at 14/15 of the
        // height. For 2100 by 3000 that gives x values of 300, 900 and 1500 and y of 2800.
        float h1 = (bitmapH * 14) / 15f;

        canvas.drawText("今日步数", w1, h1, p);
        // Each value line goes 150 pixels below its label, at 2950 in that example.
        h1 += 150;
        canvas.drawText("100", w1, h1, p);

        //运动天数
        float w2 = (bitmapW * 3) / 7f;
        float h2 = (bitmapH * 14) / 15f;

        canvas.drawText("运动天数", w2, h2, p);
        h2 += 150;
        canvas.drawText("100", w2, h2, p);

        //邀请码
        float w3 = (bitmapW * 5) / 7f;
        float h3 = (bitmapH * 14) / 15f;

        canvas.drawText("邀请码", w3, h3, p);

        canvas.save();
        canvas.restore();
        return newb;
    }

    /**
     * 将Bitmap缩放或放大成固定尺寸。
     *
     * @param bm 源Bitmap
     * @param w  指定宽尺寸
     * @param h  指定高尺寸
     * @return 按指定宽高的新Bitmap
     */
    public Bitmap getNewBitmap(Bitmap bm, int w, int h) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) w) / width;
        // Width and height scale independently, so the aspect ratio is not kept. A 100 by 50
        // source sized to 400 by 400 gets factors 4 and 8.
        float scaleHeight = ((float) h) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }
}
