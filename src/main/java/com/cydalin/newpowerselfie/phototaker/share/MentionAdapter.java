/*
 * List adapter for one platform page of mention candidates. Rows come from the activity's
 * mLoadedPages list for its category. A row counts as selected when its name is in either that
 * category's mDatas list or its mSelectedMentions list. Each row and its check image carry the
 * category, the topic and a selection marker as view tags. onClick reads those tags back, updates
 * the shared name lists and calls notifyDataSetChanged so getView redraws the check marks.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.ImageLoader;
import com.cydalin.newpowerselfie.phototaker.share.model.TopicCount;
import com.cydalin.newpowerselfie.phototaker.share.weibo.WeiboUser;

import java.util.ArrayList;

//适配器
class MentionAdapter extends BaseAdapter implements View.OnClickListener {
    final MentionActivity activity;
    private String category;

    public MentionAdapter(MentionActivity context, String key) {
        super();
        activity = context;
        category = key;
    }

    @Override
    public int getCount() {
        // Requires mLoadedPages to hold a list for this category.
        return activity.mLoadedPages.get(category).size();
    }

    @Override
    public Object getItem(int pos) {
        return activity.mLoadedPages.get(category).get(pos);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //获取数据源
        ArrayList<TopicCount> lists = activity.mLoadedPages.get(category);
        //获取视图
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        //创建视图容器
        MentionViewHolder holder = new MentionViewHolder(activity);
        //加载布局
        convertView = layoutInflater.inflate(R.layout.listview_item_at, null);
        holder.icon = (ImageView) convertView.findViewById(R.id.listview_item_at_avatar);
        holder.title = (TextView) convertView.findViewById(R.id.listview_item_at_user);
        holder.checkBox = (ImageView) convertView.findViewById(R.id.listview_item_at_checked);
        //绑定视图数据
        TopicCount topic = lists.get(position);
        // For "tencent" the alias gets "/100" appended before it is used as the avatar source;
        // other platforms use the alias as is.
        String source = category.equals("tencent") ? topic.getAlias() + "/100" : topic.getAlias();
        if (holder != null) {
            // The default icon shows until ImageLoader delivers the avatar into the same view.
            holder.icon.setImageResource(R.drawable.icon);
            //source链接
            ImageLoader.getInstance().display(activity, source, holder.icon);
            // The check image and the whole row get identical tags, so a click on either reaches
            // onClick with the same data.
            holder.checkBox.setTag(R.id.key, category); //平台
            holder.checkBox.setTag(R.id.value, topic);
            convertView.setTag(R.id.key, category);
            convertView.setTag(R.id.value, topic);

            // Only Sina entries that are WeiboUser objects show a remark, as "name(remark)", e.g.
            // name A with remark B shows "A(B)"; a null or empty remark shows the name alone.
            if (category.equals("sina") && topic instanceof WeiboUser) {
                //标题
                String titleString = ((WeiboUser) topic).getRemark();
                if (titleString == null || titleString.equals("")) {
                    holder.title.setText(topic.getName());
                } else {
                    holder.title.setText(topic.getName() + "(" + titleString + ")");
                }
            } else {
                holder.title.setText(topic.getName());
            }
            if (isSelected(category, topic.getName())) {
                holder.checkBox.setBackgroundResource(R.drawable.weibo_item_at_checked);
                // R.id.cuttick marks a selected row and R.id.type an unselected one; onClick
                // branches on this marker.
                holder.checkBox.setTag(R.id.type, R.id.cuttick); //选中状态
                convertView.setTag(R.id.type, R.id.cuttick);
            } else {
                holder.checkBox.setBackgroundResource(R.drawable.weibo_item_at_normal);
                holder.checkBox.setTag(R.id.type, R.id.type);
                convertView.setTag(R.id.type, R.id.type);
            }

            holder.checkBox.setOnClickListener(this);
            convertView.setOnClickListener(this);
        }
        return convertView;
    }

    /**
     * With no mDatas list for the category the result is false, even if mSelectedMentions holds
     * the name.
     */
    private boolean isSelected(String category, String unique) {
        boolean result;
        ArrayList listAll;
        ArrayList listChecked;
        //获取所有
        listAll = (ArrayList) activity.mDatas.get(category);
        //获取选中
        listChecked = (ArrayList) activity.mSelectedMentions.get(category);
        if (listAll != null) {
            if (listChecked == null) {
                result = listAll.contains(unique);
            } else {
                result = (listAll.contains(unique)) || (listChecked.contains(unique));
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        String plat = (String) v.getTag(R.id.key);
        TopicCount topic = (TopicCount) v.getTag(R.id.value);
        // All three tags must be present on the clicked view, which getView ensures for both
        // clickable views.
        int type = (Integer) v.getTag(R.id.type);
        if (type == R.id.type) {
            // Unselected case: a name not yet selected is appended, creating the category list on
            // first use, and the topic's counter is incremented; an already selected name is not
            // added twice.
            if (!isSelected(plat, topic.getName())) {
                if (activity.mSelectedMentions.get(plat) == null) {
                    ArrayList<String> selectedList = new ArrayList<String>();
                    selectedList.add(topic.getName());
                    activity.mSelectedMentions.put(plat, selectedList);
                } else {
                    activity.mSelectedMentions.get(plat).add(topic.getName());
                }
                topic.increment();
            }
        } else {
            // Selected case: the name is removed from both lists, since isSelected reads both and
            // leaving it in either would keep the row checked.
            if (activity.mSelectedMentions.get(plat) != null) {
                activity.mSelectedMentions.get(plat).remove(topic.getName());
            }

            if (activity.mDatas.get(plat) != null) {
                activity.mDatas.get(plat).remove(topic.getName());
            }
        }
        notifyDataSetChanged();
    }
}
