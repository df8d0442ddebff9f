/*
 * Builds the view for each user card in a swipe-style card stack from a list of UserInfo. Each
 * card shows the avatar and an optional background image, both loaded asynchronously. It also
 * shows sex and age, nickname, height, hometown, signature and hobbies. Distance is shown when
 * both the card's coordinates and the device position are known. The device position comes from
 * the hosting Activity's launch intent, so the Context must be an Activity.
 */
package com.fenrebex.timestory.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.model.UserInfo;
import com.fenrebex.timestory.utils.GetJuLiUtils;
import com.coorchice.library.SuperTextView;
import com.facebook.fresco.helper.Phoenix;
import com.facebook.fresco.helper.listener.IResult;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class CardsAdapter extends ArrayAdapter<UserInfo> {
    private Context context;
    private String token;
    private final ArrayList<UserInfo> cards;
    private final LayoutInflater layoutInflater;

    public CardsAdapter(Context context, ArrayList<UserInfo> cards, String token) {
        // The resource id -1 is never used, because getView inflates item_card itself; the
        // adapter's own storage stays empty, and getItem and getCount read from cards instead.
        super(context, -1);
        this.context = context;
        this.cards = cards;
        this.token = token;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final UserInfo cardModel = cards.get(position);
        // A new view is inflated on every call; convertView is not reused, so async image
        // callbacks always write into the view built for this card.
        final View view = layoutInflater.inflate(R.layout.item_card, parent, false);
        //iv_background
        if (!cardModel.getBackgroundImgPath().equals("http://file.backend.example/timestorynull")) {
            // The background image is fetched only when its path differs from one fixed value; its
            // tint is then cleared so the image shows unaltered.
            Phoenix.with(context)
                    .setUrl(cardModel.getBackgroundImgPath())
                    .setResult(new IResult<Bitmap>() {
                        @Override
                        public void onResult(Bitmap result) {
                            ((SuperTextView) view.findViewById(R.id.iv_background)).setDrawable(result);
                            ((SuperTextView) view.findViewById(R.id.iv_background)).setDrawableTint(SuperTextView.NO_COLOR);
                        }
                    }).load();
        }
        //iv_img
        Phoenix.with(context)
                .setUrl(cardModel.getImgPath())
                .setResult(new IResult<Bitmap>() {
                    @Override
                    public void onResult(Bitmap result) {
                        ((CircleImageView) view.findViewById(R.id.iv_img)).setImageBitmap(result);
                    }
                }).load();
        //tv_sex
        TextView tvSex = view.findViewById(R.id.tv_sex);
        // Sex 0 gets the first symbol and a blue DARKEN filter on the label background; any other
        // value gets the second symbol and keeps the layout's background.
        if (cardModel.getSex() == 0) {
            tvSex.setText("♂" + cardModel.getAge() + "岁");
            tvSex.getBackground().setColorFilter(Color.parseColor("#6A92FD"), PorterDuff.Mode.DARKEN);
        } else {
            tvSex.setText("♀" + cardModel.getAge() + "岁");
        }
        //tv_nickName
        ((TextView) view.findViewById(R.id.tv_nickName)).setText(cardModel.getNickName());
        //tv_height、tv_homeTown
        ((TextView) view.findViewById(R.id.tv_height)).setText(cardModel.getHeight() + "cm");
        // A hometown equal to the literal string "null" falls back to a fixed text.
        if (!cardModel.getHometown().equals("null")) {
            ((TextView) view.findViewById(R.id.tv_homeTown)).setText(cardModel.getHometown());
        } else {
            ((TextView) view.findViewById(R.id.tv_homeTown)).setText("未知");
        }
        //tv_distance
        double latitude = ((Activity) context).getIntent().getDoubleExtra("latitude", 0);
        double longitude = ((Activity) context).getIntent().getDoubleExtra("longitude", 0);
        // Card coordinates are strings, so they must be non-null and not the literal "null" before
        // parsing; otherwise the distance text keeps its layout value.
        if (cards.get(position).getLatitude() != null && cards.get(position).getLongitude() != null) {
            // Arguments are passed longitude before latitude, card first and device second, and
            // the result is shown with a "km" suffix.
            if (!cards.get(position).getLatitude().equals("null") && !cards.get(position).getLongitude().equals("null")) {
                ((TextView) view.findViewById(R.id.tv_distance)).setText(GetJuLiUtils.getDistance(Double.parseDouble(cards.get(position).getLongitude())
                        , Double.parseDouble(cards.get(position).getLatitude()), longitude, latitude) + "km");
            }
        }
        //tv_personalSignature
        ((TextView) view.findViewById(R.id.tv_personalSignature)).setText(cardModel.getPersonalSignature());
        //tv_hobby
        ((TextView) view.findViewById(R.id.tv_hobby)).setText(cardModel.getHobbyList());
        return view;
    }

    /**
     * Reads from cards because the superclass was given no items.
     */
    @Override
    public UserInfo getItem(int position) {
        return cards.get(position);
    }

    @Override
    public int getCount() {
        return cards.size();
    }
}
