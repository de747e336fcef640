/*
 * Backs a filterable list of two kinds of items, MHD or STATION, keeping every added item in
 * mhdsAll and the subset on display in mhds. addItem appends to both lists. The Filter rebuilds
 * mhds from mhdsAll by a substring match on the name that ignores case and diacritics, then
 * notifies the list. getView builds each row from mhds according to type: MHD rows get a coloured
 * circle with a two-letter code, and STATION rows get a type icon on a coloured circle. A scroll
 * listener set in the constructor drives isScroll, which getView uses to animate rows drawn below
 * the last one.
 */
package pitr.mhddepartures.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.Normalizer;
import java.util.ArrayList;

import pitr.mhddepartures.Helpers.Common;
import pitr.mhddepartures.Helpers.StationType;
import pitr.mhddepartures.Objects.MHDItem;
import com.pitr.mhdtabule.R;

public class MHDAdapter extends ArrayAdapter<String> implements Filterable {

    Context c;
    int layout;
    /**
     * The list on display, replaced wholesale by each filter result. getCount, getItem and getView
     * all read from it.
     */
    public ArrayList<MHDItem> mhds = new ArrayList<>();
    /**
     * The full list the filter always searches, so narrowing the text never loses items for a
     * later, wider search.
     */
    public ArrayList<MHDItem> mhdsAll = new ArrayList<>();
    /**
     * Chooses which branch getView uses to build rows, and it applies to every row of the adapter.
     */
    public ObjType type = ObjType.MHD;
    public enum ObjType {
        MHD,
        STATION
    }


    /**
     * The item goes into both lists, so it is shown even under an active filter it does not match,
     * until the next filtering pass.
     */
    public void addItem(String id, String name, String desc) {
        MHDItem it = new MHDItem();
        it.name = name;
        it.id = id;
        it.desc = desc;
        mhdsAll.add(it);
        mhds.add(it);
    }

    public MHDAdapter(final Context context, int resource, final ListView l) {
        super(context, resource);
        layout = resource;
        c = context;

        l.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int mLastFirstVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any state other than idle, such as a touch drag or a fling, counts as scrolling.
                if (scrollState == SCROLL_STATE_IDLE) {
                    isScroll = false;
                } else {
                    isScroll = true;
                }

                final int currentFirstVisibleItem = l.getFirstVisiblePosition();

                // no row animation while scrolling up
                if (currentFirstVisibleItem < mLastFirstVisibleItem) {
                    isScroll = false;
                }

                mLastFirstVisibleItem = currentFirstVisibleItem;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

        });
    }

    boolean isScroll = false;

    @Override
    public int getCount() {
        return mhds.size();
    }

    @Override
    public String getItem(int pos) {
        // The item value handed out is the id, not the displayed name.
        return mhds.get(pos).id;
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0.
        return 0;
    }


    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only mhds is replaced, and mhdsAll stays untouched.
                mhds = (ArrayList<MHDItem>) results.values;
                notifyDataSetChanged();
            }


            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<MHDItem> FilteredArrayNames = new ArrayList<>();
                // match names ignoring case and diacritics

                constraint = Normalizer.normalize(constraint.toString().toLowerCase(), Normalizer.Form.NFD);
                // NFD splits accented letters into a base letter plus combining marks, which this
                // removes, so "Č" typed by the user becomes "c".
                constraint = constraint.toString().replaceAll("\\p{InCombiningDiacriticalMarks}+", "");

                for (int i = 0; i < mhdsAll.size(); i++) {
                    String dataNames = Normalizer.normalize(mhdsAll.get(i).name, Normalizer.Form.NFD);
                    dataNames = dataNames.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
                    // Each name goes through the same NFD strip and lower-casing, so "Černá"
                    // matches the constraint "cer".
                    if (dataNames.toLowerCase().contains(constraint.toString())) {
                        FilteredArrayNames.add(mhdsAll.get(i));
                    }
                }

                results.count = FilteredArrayNames.size();
                results.values = FilteredArrayNames;

                return results;
            }
        };

        return filter;
    }

    private int lastPosition = -1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        MHDItem item = mhds.get(position);
        // A new view is inflated for every call, and convertView is not reused.
        View view = layoutInflater.inflate(layout, parent, false);
        TextView t = (TextView) view.findViewById(R.id.mainText);
        t.setText(item.name);

        if (!type.equals(ObjType.STATION)) {
            TextView t2 = (TextView) view.findViewById(R.id.smallText);
            t2.setText(item.desc);
            TextView circle_text = (TextView) view.findViewById(R.id.circle_text);

            // By default the circle shows the first two characters of the name.
            String circleText = item.name.substring(0, 2);
            int color = Color.parseColor("#132f5f");
            // Names that start with IDS or contain "integro" turn green, and three of them get a
            // fixed two-letter code. All other names keep the blue default.
            if (item.name.startsWith("IDS") || item.name.contains("integro")) {
                if (item.name.contains("Moravskosle"))
                    circleText = "MS";
                else if (item.name.contains("Jihomor"))
                    circleText = "JM";
                else if (item.name.contains("Liberec"))
                    circleText = "LK";
                color = Color.parseColor("#004614");
            }
            // Red overrides both earlier colours whenever Common.isCityUsed is true for this id.
            if (Common.isCityUsed(item.id, c))
                color = Color.parseColor("#C62828");

            View image = view.findViewById(R.id.circle);

            Drawable drawable = c.getResources().getDrawable(R.drawable.circle);
            drawable.setColorFilter(color, PorterDuff.Mode.ADD);
            // setBackground exists only from API 16 (JELLY_BEAN) onward, so older devices use the
            // deprecated setter.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                //noinspection deprecation
                image.setBackgroundDrawable(drawable);
            } else {
                image.setBackground(drawable);
            }

            circle_text.setText(circleText);
        } else {
            int image = StationType.iconForType(item.desc);
            int color = StationType.colorForType(item.desc);

            // The "ALL" item uses its own icon and black in place of the type lookup.
            if (item.id.equals("ALL")) {
                image = R.drawable.dirs_all;
                color = Color.BLACK;
            }

            ImageView imageV = (ImageView) view.findViewById(R.id.imgStation);
            imageV.setImageResource(image);

            Drawable drawable = c.getResources().getDrawable(R.drawable.circle);
            drawable.setColorFilter(color, PorterDuff.Mode.ADD);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                //noinspection deprecation
                imageV.setBackgroundDrawable(drawable);
            } else {
                imageV.setBackground(drawable);
            }


        }

        // A row animates only during a downward scroll and only when its position is beyond the
        // one drawn last. lastPosition is updated on every call, whether or not the list is
        // scrolling.
        if (isScroll && position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.list_down);
            view.startAnimation(animation);
        }

        lastPosition = position;

        return view;
    }
}
