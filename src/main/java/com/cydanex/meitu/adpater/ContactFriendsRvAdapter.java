/*
 * Shows a RecyclerView list built from ContactFriend entries, where each entry's type picks one of
 * four rows: a title header, a registered friend with a follow-state button, a phone-book contact
 * with an SMS invite button, or a divider line. Tapping a friend's state button posts a follow-add
 * or follow-cancel request chosen from the friend's current ftype. The reply comes back through a
 * MyHandler, which decrypts the payload with RSAUtil.segDecode, parses it as a JSON map and passes
 * the new ftype to setGuanzhuState through the shared optionUser and optionView fields. If the
 * reply's isFillInfo flag is true, a dialog asks the user to complete their profile.
 */
package com.cydanex.meitu.adpater;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.FillInfoActivity;
import com.cydanex.meitu.activity.MyHomePageActivity;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.ContactFriend;
import com.cydanex.meitu.model.PhoneBook;
import com.cydanex.meitu.model.PhoneBookFriend;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.RSAUtil;
import com.cydanex.meitu.view.MyAlertDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录好友适配器
 */
public class ContactFriendsRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * View-type codes: each ContactFriend's getType() must return one of these, because
   * getItemViewType passes it straight through and onCreateViewHolder builds holders only for
   * these four.
   */
  private static final int HEADER = 1;
  private static final int FRIENDS = 2;
  private static final int INVITE = 3;
  private static final int LINE = 4;

  /**
   * Request codes given to OKHttpUtils and matched against msg.what in MyHandler, where both cases
   * share one branch.
   */
  private static final int FOLLOWADD = 1000;// 添加我的关注
  private static final int FOLLOWCANCEL = 1001;// 结束我的关注

  LayoutInflater mInflater;
  List<ContactFriend> mDatas;

  /**
   * Built on first need and then kept for reuse; see showFollowFillInfoDialog.
   */
  private Dialog followFillInfoDialog;


  Context mContext;

  /**
   * The caller's list is held as is, so the adapter reflects later changes to it only after a
   * notify call.
   */
  public ContactFriendsRvAdapter(Context context, List<ContactFriend> datas) {
    this.mContext = context;
    this.mInflater = LayoutInflater.from(this.mContext);
    this.mDatas = datas;
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder holder = null;
    switch (viewType) {
      case HEADER:
        holder = new HeaderViewHolder(mInflater.inflate(R.layout.contact_friends_rv_header, null));
        break;
      case FRIENDS:
        holder = new FriendsViewHolder(mInflater.inflate(R.layout.contact_friends_rv_friends, null));
        break;
      case INVITE:
        holder = new InviteViewHolder(mInflater.inflate(R.layout.contact_friends_rv_invite, null));
        break;
      case LINE:
        holder = new LineViewHolder(mInflater.inflate(R.layout.contact_friends_rv_line, null));
        break;
    }
    return holder;
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    switch (getItemViewType(position)) {
      case HEADER:
        ((HeaderViewHolder) holder).bindData(mDatas.get(position));
        break;
      case FRIENDS:
        ((FriendsViewHolder) holder).bindData(mDatas.get(position));
        break;
      case INVITE:
        ((InviteViewHolder) holder).bindData(mDatas.get(position));
        break;
      // Divider rows carry no data and need no binding.
      case LINE:

        break;
    }
  }

  @Override
  public int getItemCount() {
    return mDatas.size();
  }

  @Override
  public int getItemViewType(int position) {
    return mDatas.get(position).getType();
  }

  private class HeaderViewHolder extends RecyclerView.ViewHolder {
    TextView titleTv;

    public HeaderViewHolder(View itemView) {
      super(itemView);
      this.titleTv = itemView.findViewById(R.id.tv_title);
    }

    public void bindData(ContactFriend contactFriend) {
      // Header entries carry their title as the wrapped object, and toString() gives the text
      // shown.
      this.titleTv.setText(contactFriend.getObject().toString());
    }
  }

  private class FriendsViewHolder extends RecyclerView.ViewHolder {
    TextView nameTv;
    TextView descTv;
    ImageView headIv;
    ImageView stateIv;

    public FriendsViewHolder(View itemView) {
      super(itemView);
      this.nameTv = itemView.findViewById(R.id.tv_name);
      this.descTv = itemView.findViewById(R.id.tv_desc);
      this.headIv = itemView.findViewById(R.id.iv_head);
      this.stateIv = itemView.findViewById(R.id.iv_state);
    }

    public void bindData(ContactFriend contactFriend) {
      // FRIENDS entries must wrap a PhoneBookFriend, or this cast fails.
      PhoneBookFriend friend = (PhoneBookFriend) contactFriend.getObject();
      nameTv.setText(friend.getNickname());
      descTv.setText("通讯录好友:" + friend.getName());
      Glide.with(mContext).load(friend.getAvatar()).placeholder(R.drawable.head_placeholder).into(headIv);
      // Icon mapping: ftype 0 or 2 shows add, 1 shows attention, 3 shows mutual attention; any
      // other value changes neither image nor background.
      if (friend.getFtype() == 0 || 2 == friend.getFtype()) {
        stateIv.setImageResource(R.drawable.add);
        stateIv.setBackgroundResource(R.drawable.add_shape);
      } else if (1 == friend.getFtype()) {
        stateIv.setImageResource(R.drawable.attention);
        stateIv.setBackgroundResource(R.drawable.attention_shape);
      } else if (3 == friend.getFtype()) {
        stateIv.setImageResource(R.drawable.mutualattention);
        stateIv.setBackgroundResource(R.drawable.mutualattention_shape);
      }

      stateIv.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Each tap gets its own handler holding the user and button of this tap, so
          // setGuanzhuState updates them when this reply arrives, even after a second tap.
          MyHandler handler = new MyHandler(ContactFriendsRvAdapter.this);
          handler.mUser = friend;
          handler.mView = v;
          Map<String, String> params = new HashMap<String, String>();
          params.put("uid", friend.getUid());
          // Reads ftype at tap time: 1 or 3 sends a cancel and anything else sends an add.
          // setGuanzhuState writes the server's new ftype back into this friend, so a second tap
          // on the same row sends the opposite request.
          if (friend.getFtype() == 1 || 3 == friend.getFtype()) {
            new OKHttpUtils("user/follow-cancel", FOLLOWCANCEL, params).postRequest(handler);
          } else {
            new OKHttpUtils("user/follow-add", FOLLOWADD, params).postRequest(handler);
          }
        }
      });

      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Tapping the rest of the row opens this friend's home page by uid.
          MyHomePageActivity.show(mContext, friend.getUid());
        }
      });
    }
  }

  private class InviteViewHolder extends RecyclerView.ViewHolder {
    TextView nameTv;
    Button inviteBtn;

    public InviteViewHolder(View itemView) {
      super(itemView);
      this.nameTv = itemView.findViewById(R.id.tv_name);
      this.inviteBtn = itemView.findViewById(R.id.btn_invite);
    }

    public void bindData(ContactFriend contactFriend) {
      // INVITE entries must wrap a PhoneBook contact.
      PhoneBook phoneBook = (PhoneBook) contactFriend.getObject();
      nameTv.setText(phoneBook.getName());
      inviteBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // ACTION_SENDTO with an smsto: URI opens an SMS app addressed to the contact's number,
          // and the sms_body extra pre-fills the message.
          Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneBook.getPhone()));
          smsIntent.putExtra("sms_body", "hi，发现一款人像作品APP，注册发布个人作品，你也有机会出现在推荐里哦！立即下载示例相册app：https://gallery.example/app");
          mContext.startActivity(smsIntent);
        }
      });
    }
  }

  private class LineViewHolder extends RecyclerView.ViewHolder {

    public LineViewHolder(View itemView) {
      super(itemView);
    }
  }

  /**
   * Written by MyHandler just before it calls setGuanzhuState; they hold the friend and button of
   * the request whose reply is being handled.
   */
  View optionView;
  PhoneBookFriend optionUser;

  /**
   * Applies the ftype from the server to the user and button of the tap that sent the request,
   * with the same icon mapping as bindData.
   */
  protected void setGuanzhuState(int ftype) {
    // Updating the model keeps the next tap and any rebind in line with the server's state.
    optionUser.setFtype(ftype);
    // optionView is the view the click listener received, which is the stateIv button.
    ImageView stateIv = (ImageView) optionView;
    if (optionUser.getFtype() == 0 || 2 == optionUser.getFtype()) {
      stateIv.setImageResource(R.drawable.add);
      stateIv.setBackgroundResource(R.drawable.add_shape);
    } else if (1 == optionUser.getFtype()) {
      stateIv.setImageResource(R.drawable.attention);
      stateIv.setBackgroundResource(R.drawable.attention_shape);
    } else if (3 == optionUser.getFtype()) {
      stateIv.setImageResource(R.drawable.mutualattention);
      stateIv.setBackgroundResource(R.drawable.mutualattention_shape);
    }
  }

  /**
   * On the first call only initFollowFillInfoDialog runs, so that time the dialog is displayed by
   * its showInstance call; later calls show the stored instance again.
   */
  private void showFollowFillInfoDialog() {
    if (followFillInfoDialog == null) {// 如果弹出框为空,进行初始化
      initFollowFillInfoDialog();
    } else {
      followFillInfoDialog.show();
    }
  }

  private void initFollowFillInfoDialog() {
    // Cancel only dismisses; confirm dismisses and then opens FillInfoActivity with true.
    followFillInfoDialog = new MyAlertDialog(mContext, "完善个人信息能提升被关注的机率哟", "取消", "去完善", new MyAlertDialog.MyAlertDialogListener() {
      @Override
      public void cancelOnClick() {
        followFillInfoDialog.dismiss();
      }

      @Override
      public void confirmOnClick() {
        followFillInfoDialog.dismiss();
        FillInfoActivity.show(mContext, true);
      }
    }).showInstance();
  }

  private class MyHandler extends Handler {
    /**
     * A weak reference, so a request still in flight does not keep the adapter reachable.
     */
    WeakReference<ContactFriendsRvAdapter> mAdapter;
    PhoneBookFriend mUser;
    View mView;

    private MyHandler(ContactFriendsRvAdapter adapter) {
      mAdapter = new WeakReference<>(adapter);
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
      ContactFriendsRvAdapter adapter = mAdapter.get();
      switch (msg.what) {
        // Code -1 carries an error text in msg.obj, shown as a toast only when non-empty.
        case -1:
          if (!TextUtils.isEmpty((String) msg.obj)) {
            HGToast.makeText(adapter.mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
          }
          break;
        case FOLLOWADD:
        case FOLLOWCANCEL:
          BaseObject mData = (BaseObject) msg.obj;
          // The payload is an encrypted string: segDecode yields JSON, which Gson parses into a
          // map. Gson reads JSON numbers in a Map<String, Object> as Double, hence the cast and
          // intValue, e.g. 3.0 becomes 3, mutual attention.
          if (mData.getData() instanceof String) {
            try {
              Map<String, Object> map = (Map<String, Object>) GsonUtil.fromJson(RSAUtil.segDecode((String) mData.getData()), new TypeToken<Map<String, Object>>() {
              }.getType());
              // Hands this request's friend and button to the adapter before setGuanzhuState,
              // which reads them.
              adapter.optionUser = mUser;
              adapter.optionView = mView;
              adapter.setGuanzhuState(((Double) map.get("ftype")).intValue());
              // A missing or false isFillInfo shows nothing; true shows the profile prompt.
              if (map.containsKey("isFillInfo")) {
                if ((boolean) map.get("isFillInfo")) {
                  adapter.showFollowFillInfoDialog();
                }
              }
            } catch (Exception e) {
              // Any failure in decrypting, parsing or casting only logs the message and leaves the
              // button as it was.
              MyLog.e("解密失败", e.getMessage());
            }
          }
          break;
      }
    }
  }
}
