package com.cydanex.meitu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cydanex.meitu.model.PhotoBean;

import java.util.ArrayList;

/**
 * The older form of the publish screen: the same form as NewPublishActivity, with the photos in a
 * grid under a separate cover. It is the one that can start empty (the photos are added here) and
 * edit an existing work, whose photos are only URLs.
 */
public class OldPublishActivity extends NewPublishActivity {

    /**
     * From the publish button: with choose, the photo picker opens at once.
     */
    public static void show(Context context, ArrayList<PhotoBean> photos, boolean choose) {
        Intent intent = new Intent(context, OldPublishActivity.class);
        intent.putParcelableArrayListExtra(PHOTOS, photos);
        intent.putExtra(CHOOSE, choose);
        context.startActivity(intent);
    }

    public static void show(Activity activity, ArrayList<PhotoBean> photos) {
        Intent intent = new Intent(activity, OldPublishActivity.class);
        intent.putParcelableArrayListExtra(PHOTOS, photos);
        activity.startActivity(intent);
    }

    /**
     * A work submitted for critique: evaluate is sent as is_evaluate.
     */
    public static void show(Context context, ArrayList<PhotoBean> photos, String evaluate) {
        Intent intent = new Intent(context, OldPublishActivity.class);
        intent.putParcelableArrayListExtra(PHOTOS, photos);
        intent.putExtra(EVALUATE, evaluate);
        context.startActivity(intent);
    }

    /**
     * Edits one of the user's works: editInfo is the decoded user/get-addw-infos reply.
     */
    public static void show(Activity activity, String editInfo, int requestCode) {
        Intent intent = new Intent(activity, OldPublishActivity.class);
        intent.putExtra(EDIT, editInfo);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void show(Activity activity, String activeId, ArrayList<PhotoBean> photos, int requestCode) {
        show(activity, activeId, null, photos, requestCode);
    }

    public static void show(Activity activity, String activeId, String groupId, ArrayList<PhotoBean> photos, int requestCode) {
        Intent intent = new Intent(activity, OldPublishActivity.class);
        intent.putExtra(ACTIVE_ID, activeId);
        intent.putExtra(GROUP_ID, groupId);
        intent.putParcelableArrayListExtra(PHOTOS, photos);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean isGrid() {
        return true;
    }
}
