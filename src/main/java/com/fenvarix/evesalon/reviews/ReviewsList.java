/*
 * Shows the salon's review sites and opens the tapped one in ReviewDetail. onCreate copies
 * Globals.reviewsmodels into ReviewObj rows, then alerts and finishes if there are none. Otherwise
 * it attaches the adapter. The inner ReviewsAdapter reads the outer reviewsList and ctx, so both
 * are set in onCreate before the adapter is created. Each tap passes the row's title and url as
 * extras.
 */
package com.fenvarix.evesalon.reviews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.constants.SocialModel;
import com.fenvarix.evesalon.footer.Footer;
import com.fenvarix.evesalon.header.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * The sites where the salon can be reviewed (Globals.reviewsmodels, from the salon config); a
 * tap opens the site in ReviewDetail.
 */
public class ReviewsList extends Activity {
    Context ctx;
    /**
     * Built once in onCreate; later changes to Globals.reviewsmodels do not reach this screen.
     */
    List<ReviewObj> reviewsList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.specials);
        ctx = this;
        ((Header) findViewById(R.id.header)).setActivityAndTitle(this, "Reviews");
        ((Footer) findViewById(R.id.footer)).setActivity(this);
        // Order is kept, so the first row is the same site ReviewDetail shows when opened without
        // a url.
        for (SocialModel model : Globals.reviewsmodels)
            reviewsList.add(new ReviewObj(model.getTitle(), model.getUrl()));
        if (reviewsList.size() == 0)
            Globals.showAlertAndGoBack(this, "Reviews", "Not found");
        else
            ((ListView) findViewById(R.id.listView1)).setAdapter(new ReviewsAdapter());
    }

    class ReviewsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return reviewsList.size();
        }

        @Override
        public Object getItem(int position) {
            return reviewsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses the specials row layout and sets only its title. convertView is not reused.
            View view = LayoutInflater.from(ctx).inflate(R.layout.special_listitem, parent, false);
            ((TextView) view.findViewById(R.id.sp_title)).setText(reviewsList.get(position).title);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is final, so each listener sends its own row's title and url.
                    // ReviewDetail uses its first-site fallback only when url is null.
                    startActivity(new Intent(ctx, ReviewDetail.class)
                            .putExtra("title", reviewsList.get(position).title)
                            .putExtra("url", reviewsList.get(position).url));
                }
            });
            return view;
        }
    }
}
