/*
 * Builds the home screen: a memory gauge in a header that a sticky layout can collapse, and an
 * expandable list whose first group shows a grid of four shortcuts and whose children are seven
 * cleaning entries. onCreateView inflates the layout, and initViews fills groupData and childData
 * through loadFunctionData before handing them to ExpandableAdapter. After that, updateMemoryInfo
 * computes the used-memory percentage and animates it. Grid, footer and child clicks go to
 * separate listener objects that hold the adapter or fragment, and openManagerActivity maps an
 * index from 0 to 6 to a manager screen. Clicks on the RAM button are throttled to one per second.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ananas.clean.R;
import com.lorvidor.cleaneveryday.ApkManagerActivity;
import com.lorvidor.cleaneveryday.FileManagerActivity;
import com.lorvidor.cleaneveryday.MusicManagerActivity;
import com.lorvidor.cleaneveryday.NotificationManagerActivity;
import com.lorvidor.cleaneveryday.PackageManagerActivity;
import com.lorvidor.cleaneveryday.PicManagerActivity;
import com.lorvidor.cleaneveryday.SilverActivity;
import com.lorvidor.cleaneveryday.VideoManagerActivity;
import com.lorvidor.cleaneveryday.ui.CustomGridView;
import com.lorvidor.cleaneveryday.ui.PinnedHeaderExpandableListView;
import com.lorvidor.cleaneveryday.ui.ProgressWheel;
import com.lorvidor.cleaneveryday.ui.StickyLayout;
import com.lorvidor.cleaneveryday.version.FileUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the RAM button's click listener and as the give-up-touch listener that initViews
 * registers on the sticky layout.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, StickyLayout.OnGiveUpTouchListener {
    /**
     * Time in milliseconds of the last click that onClick accepted; starting at 0 lets the first
     * click pass the check.
     */
    long lastClickTime = 0;
    StickyLayout stickyLayout;
    ProgressWheel memoryWheel;
    /**
     * 点击判断
     */
    @Override
    public void onClick(View v) {
        long timeTemp = System.currentTimeMillis();
        // Only a click more than 1000 ms after the last accepted one passes; for example, clicks
        // at 0, 500 and 1200 ms after an accepted one give skip, skip, accept. Rejected clicks do
        // not move lastClickTime.
        if (timeTemp - lastClickTime > 1000) {
            lastClickTime = timeTemp;
            // Only the RAM button is handled; it opens SilverActivity with request code 12, and
            // any other view id does nothing.
            switch (v.getId()) {
                case R.id.pb_ram_prompt:
                    Intent intent = new Intent(getActivity(),SilverActivity.class);
                    startActivityForResult(intent,12);
                    break;
            }
        }
    }

    private TextView junkStateView;
    private TextView memoryDescView;
    private Button ramPromptButton;


    /**
     * Holds one list entry; grid shortcuts only get a desc and an icon, while cleaning entries
     * also get a title.
     */
    class FunctionItem {
        String title;
        String desc;
        int icon;

        public String getDesc() {
            return desc;
        }

        public void setTitle(String title) {
            this.title = title;
        }
        public String getTitle(){
            return title;
        }
        public void setDesc(String desc) {
            this.desc = desc;
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }
    }

    /**
     * One list of grid shortcuts per group: index 0 holds the four shortcuts and index 1 is empty.
     * Its size is the group count.
     */
    private ArrayList<List<FunctionItem>> groupData;
    /**
     * Children per group, indexed like groupData: index 0 holds seven cleaning entries and index 1
     * is empty. It needs at least as many entries as groupData, or getChildrenCount throws.
     */
    private ArrayList<List<FunctionItem>> childData;

    /**
     * Each holder caches the views found in a row and is stored as that row's tag, so a recycled
     * row skips findViewById.
     */
    class GroupViewHolder {
        CustomGridView gridView;
        LinearLayout footLayout;
    }

    class ChildViewHolder {
        TextView titleView;
        TextView descView;
        ImageView iconView;
    }
    class GridItemHolder {
        TextView titleView;
        ImageView iconView;
    }

    /**
     * Reads groupData and childData from the enclosing fragment on every call, so loadFunctionData
     * has to run before the adapter is attached.
     */
    class ExpandableAdapter extends BaseExpandableListAdapter {
        final HomeFragment fragment = HomeFragment.this;
        private LayoutInflater inflater;
        private Context context;
        /**
         * @param context
         *            contructor that has the context
         */
        public ExpandableAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childData.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions; hasStableIds returns true, which holds only while the lists
            // keep the same contents.
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder childViewHolder;
            View childList = convertView;
            // A null convertView means a new row: inflate it and cache its views; otherwise reuse
            // the holder from the tag.
            if (childList == null) {
                childViewHolder = new ChildViewHolder();
                childList = inflater.inflate(R.layout.function_home_item_layout, null);
                childViewHolder.titleView = (TextView) childList.findViewById(R.id.tv_function_title);
                childViewHolder.descView = (TextView) childList.findViewById(R.id.tv_function_desc);
                childViewHolder.iconView = (ImageView) childList.findViewById(R.id.function_icon);
                childList.setTag(childViewHolder);
            } else {
                childViewHolder = (ChildViewHolder) childList.getTag();

            }
            // The item is looked up again for each of the three fields; all of them come from
            // childData at the same two positions.
            childViewHolder.titleView.setText(((FunctionItem)getChild(groupPosition, childPosition)).getTitle());
            childViewHolder.descView.setText(((FunctionItem)getChild(groupPosition, childPosition)).getDesc());
            childViewHolder.iconView.setImageResource(((FunctionItem)getChild(groupPosition, childPosition)).getIcon());
            return childList;
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            return childData.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {

            return groupData.get(groupPosition);
        }

        @Override
        public int getGroupCount() {

            return groupData.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition,boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder viewHolder;
            View grouplist = convertView;
            if (grouplist == null) {
                viewHolder = new GroupViewHolder();
                grouplist = inflater.inflate(R.layout.home_head, null);
                viewHolder.gridView = (CustomGridView) grouplist.findViewById(R.id.gv_mainfunction);
                viewHolder.footLayout = (LinearLayout) grouplist.findViewById(R.id.home_foot);
                grouplist.setTag(viewHolder);
            } else {
                viewHolder = (GroupViewHolder) grouplist.getTag();
            }
            // Group 0 shows the shortcut grid and hides the footer; every other group, here only
            // group 1, shows just the footer.
            if (groupPosition == 0) {
                viewHolder.gridView.setVisibility(View.VISIBLE);
                viewHolder.footLayout.setVisibility(View.GONE);
            } else {
                viewHolder.gridView.setVisibility(View.GONE);
                viewHolder.footLayout.setVisibility(View.VISIBLE);
            }
            // A new GridAdapter and new listeners are made on every bind, so a recycled row always
            // shows the grid list of its current group.
            GridAdapter gridAdapter=new GridAdapter(context,(List<FunctionItem>)getGroup(groupPosition));
            viewHolder.gridView.setAdapter(gridAdapter);
            viewHolder.gridView.setOnItemClickListener(new GridItemClickListener(this));

            viewHolder.footLayout.setOnClickListener(new FootClickListener(this));
            return grouplist;
        }

        @Override
        public boolean hasStableIds() {

            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {

            return true;
        }
    }

    void loadFunctionData() {
        // Parallel arrays indexed by i: the loop runs titles.length times, so iconIds must be at
        // least as long.
        String[] titles={"微信专清","手机加速","QQ专清","软件管理"};
        int[] iconIds={R.drawable.wechat_home_main,R.drawable.onekey_home_main,R.drawable.qq_home_main,R.drawable.softmanager_home_main};
        FunctionItem item;
        groupData=new ArrayList<List<FunctionItem>>();
        List<FunctionItem> acceleration=new ArrayList<>();
        for(int i=0;i<titles.length;i++){
            item=new FunctionItem();
            // The text goes into desc, not title, because GridAdapter displays getDesc.
            item.setDesc(titles[i]);
            item.setIcon(iconIds[i]);
            acceleration.add(item);
        }
        groupData.add(acceleration);
        // The second group is empty; its header row shows only the footer.
        groupData.add(new ArrayList<FunctionItem>());

        // Three parallel arrays of seven entries. The order of index j matches the cases 0 to 6 in
        // openManagerActivity: pictures, music, video, notifications, large files, install
        // packages and archives.
        String[] clearTitles={"清理质量不佳的图片","清理不喜欢的歌曲","清理不再观看的视频","清理扰人广告","清理大于10M的文件","清理无用的安装包","清理多余的压缩包"};
        String[] manageTitles={"图片清理", "音乐清理", "视频清理", "通知栏清理", "大文件清理","安装包清理","压缩包清理"};
        int[] manageIds={R.drawable.file_manager_picture,R.drawable.file_manager_music,
                R.drawable.file_manager_video,R.drawable.file_manager_notificationmanager,R.drawable.file_manager_document,
                R.drawable.file_manager_apk,R.drawable.file_manager_zip
        };
        childData=new ArrayList<List<FunctionItem>>();
        List<FunctionItem> clear=new ArrayList<>();
        for(int j=0;j<manageTitles.length;j++){
            FunctionItem clearItem=new FunctionItem();
            clearItem.setTitle(manageTitles[j]);
            clearItem.setDesc(clearTitles[j]);
            clearItem.setIcon(manageIds[j]);
            clear.add(clearItem);
        }
        childData.add(clear);
        // Group 1 has no children, so only its header row appears.
        childData.add(new ArrayList<FunctionItem>());
    }

    public static HomeFragment newInstance() {
        // The arguments bundle is empty; the fragment reads nothing from it.
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initViews must come before updateMemoryInfo, which writes to memoryDescView and
        // memoryWheel, the views that initViews looks up.
        rootView =  inflater.inflate(R.layout.fragment_home, container, false);
        initViews(rootView);
        updateMemoryInfo();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page record that onResume starts, so the two calls pair up across
        // each pause and resume.
        MobclickAgent.onPageEnd("HomeFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HomeFragment");
    }

    /**
     * 更新内存信息
     */
    private  void updateMemoryInfo(){
        long totalSize = FileUtils.getTotalMemory();
        long sizeAvailable = FileUtils.getAvailableMemory();
        String memoryDesc = String.format(getResources().getString(R.string.tv_memory_size_desc), FileUtils.formatSize(sizeAvailable), FileUtils.formatSize(totalSize));
        // Used share in whole percent: for a total of 4000 and 1000 available, (3000 / 4000) × 100
        // = 75. A total of 0 gives NaN, which Math.round turns into 0.
        int used = Math.round(((float)(totalSize-sizeAvailable)/(float)totalSize)*100);
        memoryDescView.setText(memoryDesc);
        memoryWheel.setText(getString(R.string.home_used_memory,used));
        // Animates from 0 to used × 100, for example 0 to 7500 for 75%, linearly over 800 ms; each
        // frame goes to the listener.
        ValueAnimator va = ValueAnimator.ofFloat(0, used*100);
        va.addUpdateListener(new HomeAnimationListener(this));
        LinearInterpolator interpolator=new LinearInterpolator();
        va.setInterpolator(interpolator);
   		va.setDuration(800).start();
    }


    /**
     * Starts the manager screen for index 0 to 6 with the request code given in its case; any
     * other index starts nothing.
     */
    public void openManagerActivity(int index) {
        Intent intent;
        switch (index) {
            case 0:
                intent = new Intent(getActivity(), PicManagerActivity.class);
                startActivityForResult(intent,21);
                break;
            case 1:
                intent = new Intent(getActivity(), MusicManagerActivity.class);
                startActivityForResult(intent,22);
                break;
            case 2:
                intent = new Intent(getActivity(), VideoManagerActivity.class);
                startActivityForResult(intent, 23);
                break;
            case 3:
                intent = new Intent(getActivity(), NotificationManagerActivity.class);
                startActivityForResult(intent, 21);
                break;
            case 4:
                intent = new Intent(getActivity(), FileManagerActivity.class);
                startActivityForResult(intent, 20);
                break;
            case 5:
                intent = new Intent(getActivity(), ApkManagerActivity.class);
                startActivityForResult(intent, 24);
                break;
            case 6:
                intent = new Intent(getActivity(), PackageManagerActivity.class);
                startActivityForResult(intent, 25);
                break;
        }
    }

    private View rootView;
    private PinnedHeaderExpandableListView listView;
    private ExpandableAdapter adapter;

    private View headContent;

    private void initViews(View view){
        listView=(PinnedHeaderExpandableListView)view.findViewById(R.id.rvp_morefunction);
        // The data has to exist before setAdapter, because the adapter reads groupData and
        // childData right away.
        loadFunctionData();
        adapter = new ExpandableAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(new ChildClickGuard(this));
        // The count is read once, before the loop expands anything, and is used as the number of
        // groups to expand.
        int count = listView.getCount();
        for (int i = 0; i < count; i++) {
            listView.expandGroup(i);
        }

        headContent = view.findViewById(R.id.ll_head_content);
        stickyLayout = (StickyLayout) view.findViewById(R.id.sticky_layout);
        stickyLayout.setOnGiveUpTouchEventListener(this);
        // The header is made sticky, and its height changes are reported to StickyScrollListener.
        stickyLayout.setSticky(true);
        stickyLayout.setHeightChangeListener(new StickyScrollListener(this));

        memoryWheel = (ProgressWheel) view.findViewById(R.id.pw_memory_size);

        junkStateView = (TextView)view.findViewById(R.id.tv_junk_state);
        // A marquee scrolls only on a single-line TextView that is selected, so all of these
        // settings are needed together.
        junkStateView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        junkStateView.setSingleLine(true);
        junkStateView.setSelected(true);
        junkStateView.setFocusable(true);
        junkStateView.setFocusableInTouchMode(true);

        memoryDescView = (TextView)view.findViewById(R.id.tv_memory_size_desc);
        ramPromptButton = (Button)view.findViewById(R.id.pb_ram_prompt);
        // Clicks on this button go through the one-second throttle in onClick.
        ramPromptButton.setOnClickListener(this);

    }

    /**
     * Scales the header by f on both axes, but only while its measured height is below height; for
     * example, f = 0.8 draws it at 80% size.
     */
    final void scaleHeader(float f,int height) {
        if (headContent.getMeasuredHeight() < height) {
            headContent.setScaleX(f);
            headContent.setScaleY(f);
        }
    }

    @Override
    public boolean canGiveUpTouchEvent(MotionEvent event) {
        // Returns true only when the list is at its very top: the first item is visible and its
        // top is not above the list. An empty list has no child at 0 and returns false.
        if(listView.getFirstVisiblePosition() ==0){
            View view = listView.getChildAt(0);
            if(view != null && view.getTop()>= 0){
                return true;
            }
        }
        return false;
    }

    /**
     * Fills the shortcut grid from one group's list; it shows each item's desc as the label,
     * together with its icon.
     */
    private class GridAdapter extends BaseAdapter{
        private LayoutInflater inflater;
        private List<FunctionItem> items;

        public GridAdapter(Context context,List<FunctionItem> items) {
            inflater = LayoutInflater.from(context);
            this.items=items;
        }

        @Override
        public int getCount(){
            return items.size();
        }

        @Override
        public Object getItem(int position){
            return items.get(position);
        }

        @Override
        public long getItemId(int position){
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            GridItemHolder holder;
            View gridItem=convertView;
            if(gridItem==null){
                holder= new GridItemHolder();
                gridItem=inflater.inflate(R.layout.home_function_item, null);
                holder.titleView = (TextView) gridItem.findViewById(R.id.tv_item_mainfunction);
                holder.iconView = (ImageView) gridItem.findViewById(R.id.iv_item_mainfunction);
                gridItem.setTag(holder);
            }else{
                holder = (GridItemHolder)gridItem.getTag();
            }
            holder.titleView.setText(((FunctionItem)getItem(position)).getDesc());
            holder.iconView.setImageResource(((FunctionItem)getItem(position)).getIcon());
            return gridItem;
        }
    }
}
