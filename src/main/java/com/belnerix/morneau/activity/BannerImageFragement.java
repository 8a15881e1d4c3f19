/*
 * Fragment for one page of the home banner. It carries image bytes from newInstance to
 * onCreateView and shows them as a bitmap.
 */
package com.belnerix.morneau.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belnerix.morneau.myeapallianz.R;

/**
 * One page of the home banner: shows the stored banner image, or nothing for null data.
 */
public class BannerImageFragement extends Fragment {

    /**
     * The argument key, shared by newInstance and onCreateView.
     */
    private static final String KEY_IMAGE = "image";

    /**
     * The bytes go into the arguments rather than a field, so they are still there when the system
     * recreates the fragment.
     */
    public static BannerImageFragement newInstance(byte[] image) {
        BannerImageFragement fragment = new BannerImageFragement();
        Bundle args = new Bundle();
        args.putByteArray(KEY_IMAGE, image);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.screen_banner_image, container, false);
        byte[] image = getArguments().getByteArray(KEY_IMAGE);
        // Null bytes leave the ImageView empty. Bytes that BitmapFactory cannot decode give a null
        // bitmap, which also shows nothing.
        if (image != null) {
            ImageView imageView = (ImageView) rootView.findViewById(R.id.banner_image);
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
        }
        return rootView;
    }
}
