/*
 * Lists ProblemItem entries as rows showing a flashcard's name, its level as a row of colored
 * bars, an estimated test time and a medal once the test has been taken. Each new row loads the
 * icon font for its clock and refreshes the colors and medal bitmap that are stored on the adapter
 * and shared by all rows. Every row is then bound through its tagged ViewHolder, whose setRating
 * and setTestTime turn the level and minutes into views.
 */
package com.obvono.learningtools.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obvono.learningtools.R;

import java.util.List;

import unnamed.BitmapUtils;
import androidx.core.content.ContextCompat;
import unnamed.Flashcard;
import unnamed.LogHelper;
import unnamed.ProblemItem;

public class RatedAdapter extends ArrayAdapter<ProblemItem> {

    public int layoutId;
    /**
     * Set again each time a row is inflated, and one instance is shown by every row whose test was
     * taken.
     */
    public Bitmap testPerfMedalBitmap;
    public int detailTextColor;
    public int titleTextColor;


    public RatedAdapter(Context context, int layoutId, List<ProblemItem> values)
    {
        super(context, layoutId, values);
        this.layoutId = layoutId;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        int ratingRowSize = getContext().getResources().getDimensionPixelSize(R.dimen.rating_row_size);

        ViewHolder viewHolder;

        // reuse/overwrite if possible
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(layoutId, parent, false);

            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/fontawesome-webfont.ttf");

            TextView clock= convertView.findViewById(R.id.clock_icon);

            // Layouts without a clock_icon view are allowed, so the font is only applied when the
            // view is found.
            if (clock != null)
                clock.setTypeface(font);

            detailTextColor = ContextCompat.getColor(getContext(), R.color.ListItemDetailText);
            titleTextColor = ContextCompat.getColor(getContext(), R.color.ListItemTitleText);

            testPerfMedalBitmap = BitmapUtils.bitmapFromSvgFile(getContext(), "test_complete.svg", ratingRowSize, ratingRowSize);

            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();

        }

        // assign values if desired
        ProblemItem item = getItem(position);
        Flashcard flashcard = item.getFlashcard();

        viewHolder.subject.setText(flashcard.getName());
        viewHolder.subject.setTextColor(item.isLeaf() ? detailTextColor : titleTextColor);
        viewHolder.subject.setTypeface(null, item.isLeaf() ? Typeface.NORMAL : Typeface.BOLD);
        // setRating accepts only 0 to 5.
        viewHolder.setRating(getContext(), flashcard.getLevel());

        long estimatedMinutes = flashcard.getEstimatedMinutes();
        viewHolder.setTestTime(estimatedMinutes);

        ProblemItem.Record record = item.getRecord();
        ProblemItem.Record.Status status = record.getStatus();
        // A taken test shows the shared medal bitmap, while NotTaken clears the image, which also
        // wipes a medal left on a recycled row.
        viewHolder.testPerfMedal.setImageBitmap(status == ProblemItem.Record.Status.NotTaken ? null : testPerfMedalBitmap);

        // Depth 0 and depth 1 both give no indent; deeper items get 24 pixels per level past the
        // first, so depth 3 gives 48.
        convertView.setPadding(item.getDepth() > 0 ? (item.getDepth() - 1) * 24 : 0, 0, 0, 0);

        return convertView;
    }


    public static class ViewHolder
    {
        public TextView subject;
        public TextView level;
        public View ratingZone;
        public View ratingOne;
        public View ratingTwo;
        public View ratingThree;
        public View ratingFour;
        public View ratingFive;
        public TextView testTime;
        public ImageView testPerfMedal;

        /**
         * These hold resource ids, not colors: index 0 is RatingNA and indexes 1 to 5 match
         * ratings 1 to 5. They are resolved to colors on each setRating call.
         */
        public int[] ratingColors;
        public View[] ratingViews;

        public ViewHolder(View itemView)
        {
            ButterKnife.bind(this, itemView);
            // Built after bind so the array holds the bound bar views, in order from one to five.
            ratingViews = new View[] {ratingOne, ratingTwo, ratingThree, ratingFour, ratingFive};
            ratingColors = new int[] {R.color.RatingNA, R.color.Rating1, R.color.Rating2, R.color.Rating3, R.color.Rating4, R.color.Rating5};
        }

        public void setRating(Context context, int rating) {
            // Rating 0 hides the whole bar zone and shows the unrated text instead of a level.
            if (rating == 0) {
                ratingZone.setVisibility(View.GONE);
                level.setText(R.string.test_level_unrated);
            } else {
                ratingZone.setVisibility(View.VISIBLE);
                level.setText(context.getString(R.string.test_level, rating));

                // All shown bars share the color of the rating itself. For rating 3, bars one to
                // three are visible in the Rating3 color, and bars four and five are gone.
                int color = ContextCompat.getColor(context, ratingColors[rating]);
                for (int i = 0; i < ratingViews.length; ++i) {
                    ratingViews[i].setVisibility(rating >= (i+1) ? View.VISIBLE : View.GONE);
                    ratingViews[i].setBackgroundColor(color);
                }
            }
        }

        public void setTestTime(long minutes) {

            if (minutes == 0L) {

                testTime.setText(R.string.test_time_no_estimate);

            } else {

                // Minutes become milliseconds for the formatter, so 90 minutes gives 5,400,000.
                String durationStr = LogHelper.formatDuration(minutes * DateUtils.MINUTE_IN_MILLIS);
                testTime.setText(durationStr);

            }

        }

    }
}
