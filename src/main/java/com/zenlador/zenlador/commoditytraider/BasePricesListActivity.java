/*
 * Shows a price-list reply as a two-level expandable list. Each group is a header row with its
 * name, icon and an arrow that points down when expanded, and its products are the child rows. A
 * subclass supplies an AsyncTask that names the activity used as the Intent's context and the
 * class to open for a product. When the reply is handled, the list gets a new adapter over the
 * reply's groups and the loading panel is hidden. Tapping a product starts that class with the uid
 * and the product's and group's details as extras.
 */
package com.zenlador.zenlador.commoditytraider;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenlador.zenlador.commoditytraider.CommunicationController.BaseCommunicationController;
import com.zenlador.zenlador.commoditytraider.CommunicationController.GetPricesListController.PricesListData.PricesGroup;
import com.zenlador.zenlador.commoditytraider.CommunicationController.GetPricesListController.PricesListData;

import java.util.ArrayList;

/**
 * Base for the price list screens: the groups of the reply with their products as children. A
 * product opens getChildActivityClass() for it.
 */
public abstract class BasePricesListActivity extends BaseActivity {

    /**
     * Adapter for the price groups; each group's products are its children.
     */
    private class ExpandableListAdapter extends BaseExpandableListAdapter {

        /**
         * The reply's list itself is kept, not copied. The adapter and the click listener
         * therefore read the same groups by the same positions.
         */
        private final ArrayList<PricesGroup> groups;

        ExpandableListAdapter(ArrayList<PricesGroup> groups) {
            this.groups = groups;
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Every group needs a non-null products list, or counting its children throws.
            return groups.get(groupPosition).products.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).products.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Positions serve as ids. The list is set once per reply and not changed while shown.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call, and the recycled view passed in is not reused.
            // With a null parent, the layout root's own layout parameters are not applied.
            view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.expandable_group, null);
            ((TextView) view.findViewById(R.id.textView)).setText(groups.get(groupPosition).name);
            // ImageLoader must already be initialized, for example through
            // BaseActivity.initializeImageLoader, before the first group row is drawn.
            ImageLoader.getInstance().displayImage(groups.get(groupPosition).iconUrl,
                    (ImageView) view.findViewById(R.id.imageView));
            ((IconicsImageView) view.findViewById(R.id.indicatorView)).setIcon(
                    new IconicsDrawable(getApplicationContext())
                            .icon(isExpanded ? FontAwesome.Icon.faw_angle_down : FontAwesome.Icon.faw_angle_right));
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
            // The cast requires the spinner_item layout's root to be a TextView.
            view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.spinner_item, null);
            ((TextView) view).setText(groups.get(groupPosition).products.get(childPosition).name);
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    protected abstract class AsyncTask extends BaseActivity.AsyncTask {

        protected abstract AppCompatActivity getParentActivity();

        protected abstract Class<?> getChildActivityClass();

        @Override
        protected void onPostExecuteImpl(BaseCommunicationController.BaseData data) {
            // The cast assumes the subclass's controller returns PricesListData.
            final ArrayList<PricesGroup> groups = ((PricesListData) data).pricesGroups;

            ExpandableListView listView = findViewById(R.id.listView);
            listView.setAdapter(new ExpandableListAdapter(groups));
            listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                    // The group and product are looked up by the positions of the tapped row in
                    // the list the adapter shows, so the extras belong to that row.
                    PricesGroup group = groups.get(groupPosition);
                    PricesGroup.Product product = group.products.get(childPosition);

                    Intent intent = new Intent(getParentActivity(), getChildActivityClass());
                    // Passing the uid as "id" lets the next screen's BaseActivity.onCreate read it
                    // back.
                    intent.putExtra("id", uid);
                    intent.putExtra("header", product.name);
                    intent.putExtra("productId", product.id);
                    intent.putExtra("groupId", group.id);
                    intent.putExtra("groupName", group.name);
                    intent.putExtra("url", group.url);
                    intent.putExtra("currency", product.currency);
                    startActivity(intent);
                    // Returning true marks the click as handled.
                    return true;
                }
            });

            // The panel is hidden here, after the list is set. After an error reply,
            // BaseActivity.AsyncTask hides it only when it was given the panel.
            hideLoadingPanel();
        }
    }
}
