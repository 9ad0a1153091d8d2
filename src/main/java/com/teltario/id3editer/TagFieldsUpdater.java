package com.teltario.id3editer;

import com.teltario.music.R;

import android.app.Activity;
import android.util.Log;
import android.widget.EditText;

import com.teltario.encoding.DecodedItemListener;
import com.teltario.encoding.DecodedText;
import com.teltario.music.util.Analytics;

/**
 * Copies decoded tag text into the editor fields as the encoding detector reports each item.
 */
public final class TagFieldsUpdater implements DecodedItemListener
{
    final EditText[] editTexts;
    
    /**
     * Array order is the item index used by DecodedText: 0 artist through 6 lyrics. onItemDecoded
     * indexes the array directly, so the order must match.
     */
    public TagFieldsUpdater(final Activity activity) {
        (this.editTexts = new EditText[7])[0] = (EditText)activity.findViewById(R.id.edit_Artist);
        this.editTexts[1] = (EditText)activity.findViewById(R.id.edit_AlbumArtist);
        this.editTexts[2] = (EditText)activity.findViewById(R.id.edit_Album);
        this.editTexts[3] = (EditText)activity.findViewById(R.id.edit_Track);
        this.editTexts[4] = (EditText)activity.findViewById(R.id.edit_Title);
        this.editTexts[5] = (EditText)activity.findViewById(R.id.edit_Genre);
        this.editTexts[6] = (EditText)activity.findViewById(R.id.edit_Lyrics);
    }
    
    @Override
    public final void onItemDecoded(final DecodedText decodedText) {
        final int itemType = decodedText.getItemType();
        switch (itemType) {
            default: {
                Log.e("MOJIBAKE", "Unknown item type");
                break;
            }
            // All items decoded at once; the last field is left untouched
            case 65536: {
                for (int i = 0; i < this.editTexts.length - 1; ++i) {
                    final String item = decodedText.getItem(i);
                    // A null or empty item keeps the field's current text rather than clearing it.
                    if (item != null && !item.equals("")) {
                        this.editTexts[i].setText(item);
                    }
                }
                break;
            }
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            // Types 0–6 map one-to-one to editTexts. Other types only log an error.
            case 6: {
                final String item2 = decodedText.getItem(itemType);
                if (item2 != null && !item2.equals("")) {
                    this.editTexts[itemType].setText(item2);
                }
                break;
            }
        }
        // Reported for every type, including unknown ones.
        Analytics.trackAutoCorrection(itemType);
    }
}
