/*
 * Shows Flashcard stacks as rows with the stack's name and a badge holding its card count, drawn
 * over a tinted card picture. New rows get the picture once, when inflated. Recycled rows keep it
 * and only have their text rebound through the tagged ViewHolder.
 */
package com.obvono.learningtools.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.obvono.learningtools.R;

import java.util.List;

import unnamed.BitmapUtils;
import unnamed.Flashcard;
import unnamed.FlashcardUtils;

public class FlashCardMakerAdapter extends ArrayAdapter<Flashcard>
{

    public int layoutId;

    public FlashCardMakerAdapter(Context context, int layoutId, List<Flashcard> values)
    {
        super(context, layoutId, values);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;

        // reuse/overwrite if possible
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutId, parent, false);

            // The picture is a square, flash_card_size pixels on each side, drawn from the
            // flash_card_background.svg asset in the ButtonBackground color.
            int flashcardHeight = getContext().getResources().getDimensionPixelSize(R.dimen.flash_card_size);
            Bitmap fcBitmap = BitmapUtils.coloredBitmapFromSvgFile(getContext(), ContextCompat.getColor(getContext(), R.color.ButtonBackground), "flash_card_background.svg", flashcardHeight, flashcardHeight);

            // The background is set directly rather than through the holder, since it is the same
            // for every row and a recycled row already carries it.
            ImageView fcBack = convertView.findViewById(R.id.image_flash_card);
            fcBack.setImageBitmap(fcBitmap);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // assign values if desired
        Flashcard flashcard = getItem(position);
        viewHolder.stackName.setText(flashcard.getName());
        // The badge shows the size of the list FlashcardUtils.getCards returns for this stack, so
        // 12 cards gives "12". String.format uses the default locale's digits.
        viewHolder.badgeText.setText(String.format("%d", FlashcardUtils.getCards(flashcard).size()));

        return convertView;
    }

    public static class ViewHolder
    {
        public TextView badgeText;
        public TextView stackName;

        public ViewHolder(View itemView)
        {
            ButterKnife.bind(this, itemView);
        }
    }
}
