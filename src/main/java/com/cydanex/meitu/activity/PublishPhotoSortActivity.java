/*
 * Lets the user reorder the photos of a piece being published by dragging them in a four-column
 * grid, then returns the new order. The caller passes the list as JSON under "content". onCreate
 * decodes it into products, which both the adapter and the drag callback use. onMove reorders
 * products in place and tells the adapter about the move. The confirm item serialises products
 * back under the same "content" key with RESULT_OK.
 */
package com.cydanex.meitu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.cydanex.meitu.adpater.PublishPhotoSortRvAdapter;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.model.PublishProduct;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.PublicTools;
import com.cydanex.meitu.view.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PublishPhotoSortActivity extends BaseActivity {
    private static final String CONTENT = "content";
    RecyclerView sortRv;
    PublishPhotoSortRvAdapter adapter;
    List<PublishProduct> products;

    /**
     * The list goes out as a JSON string, and the result comes back as JSON under the same key, so
     * the caller decodes it with the same list type.
     */
    public static void show(Fragment fragment, int RequestCode, List<PublishProduct> data){
        Intent intent = new Intent(fragment.getContext(), PublishPhotoSortActivity.class);
        intent.putExtra(CONTENT, GsonUtil.toJson(data));
        fragment.startActivityForResult(intent,RequestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photosort);
        setTitle("照片排序");
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()){
                    case R.id.action_confirm:
                        Intent intent = new Intent();
                        // The current order of products is serialised at confirm time, so every
                        // drag done so far is included.
                        intent.putExtra(CONTENT, GsonUtil.toJson(products));
                        setResult(RESULT_OK,intent);
                        finish();
                        break ;
                }
                return true;
            }
        });
        // The TypeToken keeps the generic type, so Gson builds PublishProduct objects rather than
        // plain maps. This decode must come before initViews, which hands products to the adapter.
        products = GsonUtil.fromJson(getIntent().getStringExtra(CONTENT),(new TypeToken<ArrayList<PublishProduct>>(){}).getType());
        initViews();
    }

    protected void initViews(){
        sortRv = findViewById(R.id.rv_sort);
        GridLayoutManager layoutManager = new GridLayoutManager(this,4);
        // The decoration's span count of 4 matches the GridLayoutManager, and 10dp is converted to
        // pixels for the spacing.
        sortRv.addItemDecoration(new GridSpacingItemDecoration(4,PublicTools.dip2px(this,10),true,0));
        sortRv.setLayoutManager(layoutManager);
        adapter = new PublishPhotoSortRvAdapter(this,products);
        sortRv.setAdapter(adapter);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(sortRv);
    }
    /**
     * As a field initialiser, the callback already exists when initViews attaches it in onCreate.
     */
    ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            //允许上下左右拖动
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            //不允许删除
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            int fromPosition = viewHolder.getAdapterPosition();//得到拖动ViewHolder的position
            int toPosition = target.getAdapterPosition();//得到目标ViewHolder的position
            // Adjacent swaps shift every item in between by one place. For example, moving 0 to 3
            // in [A,B,C,D] swaps (0,1), (1,2) and (2,3), giving [B,C,D,A]. That is the same as
            // removing A and inserting it at 3, which is what notifyItemMoved expects.
            if (fromPosition < toPosition) {
                for(int i = fromPosition;i < toPosition;i++){
                    Collections.swap(products,i,i+1);
                }
            } else {
                for(int i = fromPosition;i > toPosition;i--){
                    Collections.swap(products,i,i-1);
                }
            }
            // notifyItemMoved animates just this one move instead of rebinding the whole grid.
            adapter.notifyItemMoved(fromPosition,toPosition);
            MyLog.e("拖拽","拖动"+viewHolder.getAdapterPosition()+"目标"+target.getAdapterPosition());
            return true;
        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            return true;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // A long press on any cell starts a drag, with no separate handle needed.
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        }

    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The click listener only handles R.id.action_confirm, so this menu must contain that id
        // for the order to be returned.
        getMenuInflater().inflate(R.menu.menu_personinfo_save,menu);
        return true;
    }
}
