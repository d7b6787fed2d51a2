/*
 * Loads one property by the "id" extra and fills a detail layout with its data. That data covers
 * image, name, address, static map, room counts, areas, price, photo count and description.
 * onCreate builds two image option sets, binds the view fields, then calls getPropertyDetail. The
 * PropertyHandler callback stores the result and calls bindProperty, the only method that writes
 * property data into the views. If the intent has no extras, neither the views nor the request are
 * set up and the layout keeps its defaults. Images go through the shared ImageLoader singleton.
 */
package com.talsarix.meixin.agent.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.entity.PropertyDetail;
import com.talsarix.meixin.agent.response.PropertyHandler;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.util.ToastHelper;
import com.talsarix.meixin.agent.util.UrlBuilder;
import com.talsarix.meixin.agent.widget.ExpandableTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ActMyPropertyDetail extends BaseActivity {
    private int propertyId;
    private PropertyDetail property;

    private ImageView imageView;
    private TextView titleView3;
    private TextView addressView;
    private TextView kindView;
    private TextView priceView;
    private ExpandableTextView descriptionView;

    private ProgressBar progressBar;
    private TextView pictureGroupView;
    private TextView streetView;

    private TextView bedCountView;
    private TextView toiletCountView;
    private TextView carCountView;
    private TextView houseAreaView;
    private TextView landAreaView;

    private DisplayImageOptions displayOptions;
    private DisplayImageOptions mapOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_overseas_property_detail);

        // Options for the main photo. The default picture covers loading, an empty url and
        // failure, and resetViewBeforeLoading clears the previous bitmap first. RGB_565 uses 2
        // bytes per pixel instead of 4 for ARGB_8888, and the photo fades in over 300 ms.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.property_details_default_pic)
                .showImageForEmptyUri(R.drawable.property_details_default_pic)
                .showImageOnFail(R.drawable.property_details_default_pic)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        // Same settings as displayOptions, with map_empty as the placeholder for the static map
        // image.
        mapOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.map_empty)
                .showImageForEmptyUri(R.drawable.map_empty)
                .showImageOnFail(R.drawable.map_empty)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        // initViews sits inside this check, so without extras the view fields stay null;
        // bindProperty is reached only through the callback created here, so it never sees them.
        if (getIntent().getExtras() != null) {
            // getInt returns 0 when "id" is missing, and unlike the bill screen the request is
            // still sent with that 0.
            propertyId = getIntent().getExtras().getInt("id");

            initViews();

            apiService.getPropertyDetail(buildTokenParams(), propertyId, createLoadCallback());
        }
    }

    private void initViews() {
        imageView = (ImageView) findViewById(R.id.image);
        progressBar = (ProgressBar) findViewById(R.id.loading);
        titleView3 = (TextView) findViewById(R.id.title);
        addressView = (TextView) findViewById(R.id.address);
        kindView = (TextView) findViewById(R.id.kind);
        priceView = (TextView) findViewById(R.id.price);
        pictureGroupView = (TextView) findViewById(R.id.detail_picture_group);

        streetView = (TextView) findViewById(R.id.street);

        // The expandable text sits inside the included description block, so it is found through
        // R.id.description first.
        descriptionView = (ExpandableTextView) findViewById(R.id.description).findViewById(R.id.expand_text_view);

        bedCountView = (TextView) findViewById(R.id.bed_count);
        toiletCountView = (TextView) findViewById(R.id.toilet_count);
        carCountView = (TextView) findViewById(R.id.car_count);
        houseAreaView = (TextView) findViewById(R.id.house_area);
        landAreaView = (TextView) findViewById(R.id.land_area);
    }

    private void bindProperty(final PropertyDetail propertyDetail) {
        // An empty image url skips loading entirely, so the progress bar is never shown and
        // imageView keeps its layout drawable.
        if (!TextUtils.isEmpty(propertyDetail.getImage())) {
            ImageLoader.getInstance()
                    .displayImage(propertyDetail.getImage(), imageView, displayOptions, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            String message = null;
                            // Maps each FailReason type to a short toast text.
                            switch (failReason.getType()) {
                                case IO_ERROR:
                                    message = "Input/Output error";
                                    break;
                                case DECODING_ERROR:
                                    message = "Image can't be decoded";
                                    break;
                                case NETWORK_DENIED:
                                    message = "Downloads are denied";
                                    break;
                                case OUT_OF_MEMORY:
                                    message = "Out Of Memory error";
                                    break;
                                case UNKNOWN:
                                    message = "Unknown error";
                                    break;
                            }
                            Toast.makeText(ActMyPropertyDetail.this, message, Toast.LENGTH_SHORT).show();

                            // The progress bar is hidden on both failure and success, matching the
                            // show in onLoadingStarted.
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            imageView.setImageBitmap(bitmap);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
        }

        titleView3.setText(propertyDetail.getName());

        // One address fills both the header line and the street line; when it is empty both keep
        // their layout text.
        if (!TextUtils.isEmpty(propertyDetail.getAddress())) {
            addressView.setText(propertyDetail.getAddress());
            streetView.setText(propertyDetail.getAddress());
        }

        // map preview; tapping it opens a map app at the location
        if (propertyDetail.getLatitude() != 0 && propertyDetail.getLongitude() != 0) {
            // Either coordinate being exactly 0 sends control to the else branch, so the map
            // section is hidden in that case.
            ImageView mapView = (ImageView) findViewById(R.id.map);
            // The url is loaded with mapOptions, so map_empty shows until the image arrives or
            // when it fails.
            String url = UrlBuilder.getStaticMapUrlZoom12(propertyDetail.getLatitude(), propertyDetail
                    .getLongitude());
            ImageLoader.getInstance().displayImage(url, mapView, mapOptions, new SimpleImageLoadingListener());

            mapView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Builds a geo URI from the raw values, e.g. latitude 37.5 and longitude
                    // -122.1 give "geo:37.5,-122.1", which any app handling ACTION_VIEW for geo
                    // can open.
                    Uri gmmIntentUri = Uri.parse("geo:" + propertyDetail.getLatitude() + "," + propertyDetail
                            .getLongitude());
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    try {
                        startActivity(mapIntent);
                    } catch (ActivityNotFoundException e) {
                        // no map app installed; the tap does nothing
                    }
                }
            });
        } else {
            // Hides the whole map block, not just the image.
            findViewById(R.id.map_layout).setVisibility(View.GONE);
        }

        // The listener is always set, but a tap opens ActProjectGallery only when the photo groups
        // list is non-null and non-empty. The whole list of groups travels under the "image"
        // extra.
        pictureGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (propertyDetail.getPhotographs() != null && propertyDetail.getPhotographs().size() > 0) {
                    startActivity(new Intent(ActMyPropertyDetail.this, ActProjectGallery.class)
                            .putExtra("image", propertyDetail.getPhotographs()));
                }
            }
        });

        if (!TextUtils.isEmpty(propertyDetail.getType())) {
            kindView.setText(propertyDetail.getType());
        }
        // Each label is joined to the raw value with a space and no formatting.
        bedCountView.setText("卧室 " + propertyDetail.getBed());
        toiletCountView.setText("卫生间 " + propertyDetail.getBath());
        carCountView.setText("车位 " + propertyDetail.getParking());

        // Both areas get the same label-plus-unit pattern around the raw values.
        houseAreaView.setText("建筑面积：" + propertyDetail.getFloorage() + "平方英尺");
        landAreaView.setText("土地面积：" + propertyDetail.getAcreage() + "平方英尺");

        // The prefix before "$" is three characters, so the spans starting at index 3 cover the
        // "$" and the amount. For a price of 500000 the text is "价格 $500000", length 11, and
        // "$500000" (indices 3 to 11) is enlarged 1.5 times and coloured orange.
        String price = "价格 $" + propertyDetail.getHousePrice();
        // The font is loaded from assets on each bind and applies to the whole price line, prefix
        // included.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Georgia.ttf");
        priceView.setTypeface(typeFace);
        SpannableString priceText = new SpannableString(price);
        priceText.setSpan(new RelativeSizeSpan(1.5f), 3, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_default)), 3, price.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        priceView.setText(priceText);

        // Counts photos across all groups, e.g. groups of 5 and 3 give "8张". A null list leaves
        // the label's layout text.
        if (propertyDetail.getPhotographs() != null) {
            int count = 0;
            for (ArrayList<String> imageList : propertyDetail.getPhotographs()) {
                count += imageList.size();
            }
            pictureGroupView.setText(count + "张");
        }

        // An empty description hides its whole block rather than showing an empty expandable view.
        if (!TextUtils.isEmpty(propertyDetail.getDescription())) {
            descriptionView.setText(propertyDetail.getDescription());
        } else {
            findViewById(R.id.desc_layout).setVisibility(View.GONE);
        }
    }

    private PropertyHandler createLoadCallback() {
        return new PropertyHandler() {
            @Override
            public void onProperty(PropertyDetail _property) {
                // Keeps the loaded detail in the field before binding it.
                property = _property;

                bindProperty(property);
            }

            @Override
            public void onError(ApiException e) {
                // On error only a toast by code appears; the views keep their layout defaults.
                ToastHelper.showToast(getApplicationContext(), e.getCode());
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home closes the screen; the call still falls through to super.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the analytics session for this screen; onPause closes it.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
