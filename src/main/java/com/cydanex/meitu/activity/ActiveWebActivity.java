package com.cydanex.meitu.activity;

import android.content.Context;
import android.content.Intent;

import com.cydanex.meitu.model.AdModel;

/**
 * The h5 page of an ad or contest: an "h5" AdModel carries the page address in its id and the page
 * title in its title. The page is shown as WebActivity shows any page.
 */
public class ActiveWebActivity extends WebActivity {

    public static void show(Context context, AdModel model) {
        Intent intent = new Intent(context, ActiveWebActivity.class);
        intent.putExtra(TITLE, model.getTitle());
        intent.putExtra(URL, model.getId());
        start(context, intent);
    }
}
