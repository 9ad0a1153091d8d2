package com.teltario.id3editer;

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
     * The editor's fields in the item order of DecodedText and TagStore: 0 title, 1 album, 2 album
     * artist, 3 artist, 4 genre, 5 composer, 6 lyrics. onItemDecoded indexes the array directly.
     */
    public TagFieldsUpdater(final EditText... editTexts) {
        this.editTexts = editTexts;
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
