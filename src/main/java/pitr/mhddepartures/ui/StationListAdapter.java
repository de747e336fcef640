/*
 * List adapter for a searchable list that shows either MHD entries or stations, depending on mode.
 * addItem puts each entry into both allItems and visibleItems. The filter rebuilds visibleItems
 * from allItems using a substring match that ignores accents and case, and getCount, getItem and
 * getView all read visibleItems. A scroll listener set on the given ListView updates
 * userScrolling, which getView uses to animate rows that appear while the user scrolls down.
 */
package pitr.mhddepartures.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pitr.mhdtabule.R;

import java.text.Normalizer;
import java.util.ArrayList;

import pitr.mhddepartures.Helpers.AppUtils;
import pitr.mhddepartures.Helpers.StationType;
import pitr.mhddepartures.Objects.MHDItem;
import pitr.mhddepartures.WidgetUtils;

public class StationListAdapter extends ArrayAdapter<String> implements Filterable {
    int itemLayout;
    Context context;
    /**
     * list represents if listview shows stations or MHD types
     */
    public ListMode mode = ListMode.MHD;
    /**
     * True while the list is moving under the user; cleared when the list is idle or when the
     * first visible row moves up.
     */
    boolean userScrolling = false;
    public ArrayList<MHDItem> visibleItems = new ArrayList<>();
    public ArrayList<MHDItem> allItems = new ArrayList<>();
    /**
     * Position of the last row built by getView, used to tell downward scrolling from upward.
     */
    private int lastPosition = -1;

    public StationListAdapter(Context context, int itemLayout, final ListView list) {
        super(context, itemLayout);
        this.itemLayout = itemLayout;
        this.context = context;

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastFirstVisible;

            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (scrollState == SCROLL_STATE_IDLE) {
                    userScrolling = false;
                } else {
                    userScrolling = true;
                }
                int firstVisible = list.getFirstVisiblePosition();
                // A smaller first visible position than last time means the list moved up, which
                // turns the row animation off.
                if (firstVisible < lastFirstVisible) {
                    // Up
                    userScrolling = false;
                }
                lastFirstVisible = firstVisible;
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * getItem returns the id, not the name. The ArrayAdapter's own storage stays empty, which is
     * why getCount and getItem are overridden to read visibleItems.
     */
    public void addItem(String id, String name, String desc) {
        MHDItem item = new MHDItem();
        item.name = name;
        item.id = id;
        item.desc = desc;

        allItems.add(item);
        visibleItems.add(item);

    }

    @Override
    public String getItem(int pos) {
        return visibleItems.get(pos).id;
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0, so callers use getItem to get the entry id.
        return 0;
    }

    @Override
    public int getCount() {

        return visibleItems.size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is made on each call: performFiltering runs off the UI thread and reads
        // allItems, and publishResults swaps visibleItems on the UI thread.
        return new Filter() {


            @Override
            protected FilterResults performFiltering(CharSequence searchTerm) {

                FilterResults res = new FilterResults();

                ArrayList<MHDItem> Filtered = new ArrayList<MHDItem>();
                // The term and each name are decomposed (NFD), stripped of combining marks and
                // lowercased, so "nadr" matches "Nádraží"; an empty term matches every item.
                searchTerm = Normalizer.normalize(searchTerm.toString().toLowerCase(), Normalizer.Form.NFD).
                        replaceAll("\\p{InCombiningDiacriticalMarks}+", "");

                for (int i = 0; i < allItems.size(); i++) {
                    String name = Normalizer.normalize(allItems.get(i).name, Normalizer.Form.NFD).
                            replaceAll("\\p{InCombiningDiacriticalMarks}+", "").
                            toLowerCase();
                    if (name.contains(searchTerm.toString())) {
                        Filtered.add(allItems.get(i));
                    }
                }

                res.count = Filtered.size();
                res.values = Filtered;

                return res;
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                // visibleItems is replaced rather than changed, so allItems keeps the full set for
                // the next filter.
                visibleItems = (ArrayList<MHDItem>) results.values;
                notifyDataSetChanged();

            }
        };
    }

    @Override
    public View getView(int arg0, View view, ViewGroup arg2) {

        LayoutInflater inflater = (LayoutInflater) arg2.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        MHDItem item = visibleItems.get(arg0);

        // Each call inflates a new row; the view passed in for reuse is ignored.
        View rowView = inflater.inflate(itemLayout, arg2, false);

        TextView txtTitle = (TextView) rowView.findViewById(R.id.mainText);

        // In station mode, names pass through WidgetUtils.stripIdSuffix before display; MHD names
        // are shown unchanged.
        txtTitle.setText(mode.equals(ListMode.STATION) ? WidgetUtils.stripIdSuffix(item.name) : item.name);


        if (!mode.equals(ListMode.STATION)) {
            ((TextView) rowView.findViewById(R.id.smallText)).setText(item.desc);


            TextView circleText = (TextView) rowView.
                    findViewById(R.id.circle_text);

            // The circle shows the first two characters of the name, so MHD names need at least
            // two characters or substring throws.
            String text = item.name.substring(0, 2);

            int color = Color.parseColor("#132f5f");

            // IDS and integro entries get a different fixed colour and a two-letter region code
            // when a region substring matches; otherwise they keep the first two characters.
            if (item.name.startsWith("IDS") || item.name.contains("integro")) {
                if (item.name.contains("Moravskosle"))
                    text = "MS";
               else if (item.name.contains("Jihomor"))
                    text = "JM";
               else if(item.name.contains("Liberec")) {
                    text = "LK";
                }
                color = Color.parseColor("#004614");
            }

            // When AppUtils.boardExists is true for the id, a third colour replaces the other two.
            if (AppUtils.boardExists(item.id, context)) {
                color = Color.parseColor("#C62828");
            }

            View back = rowView.findViewById(R.id.circle);

            Drawable bg = context.getResources().getDrawable(R.drawable.circle);
            bg.setColorFilter(color, PorterDuff.Mode.ADD);

            // setBackground needs API 16 (Jelly Bean); older devices use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                back.setBackgroundDrawable(bg);
            else
                back.setBackground(bg);

            circleText.setText(text);
        } else {

            int d = -1,
                    color = -1;

            // The ALL entry gets a fixed icon on black. Other stations get an icon chosen from the
            // list id parsed out of the name plus the description, and a colour derived from that
            // icon.
            if (item.id.equals("ALL")) {
                d = R.drawable.dirs_all;
                color = Color.BLACK;
            } else {
                d =
                        StationType.
                                iconForCategory(WidgetUtils.
                                                parseListId(item.name),
                                        item.desc);
                color = StationType.
                        colorForIcon(context, d);
            }


            ImageView img = (ImageView) rowView.findViewById(R.id.imgStation);
            img.setImageResource(d);

            Drawable bg = context.getResources().getDrawable(R.drawable.circle);
            bg.setColorFilter(color, PorterDuff.Mode.ADD);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                img.setBackgroundDrawable(bg);
            else
                img.setBackground(bg);
        }

        // Rows animate only while the user scrolls and only past the last built position;
        // lastPosition is updated on every call, including upward ones.
        if (userScrolling) {
            if (arg0 > lastPosition) {
                // down
                rowView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.list_down));
            }
        }
        lastPosition = arg0;


        return rowView;
    }

    /**
     * list mode is either mhd type or station
     */
    public enum ListMode {
        MHD,
        STATION

    }


}
