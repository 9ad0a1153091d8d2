/*
 * Builds and shows a dialog previewing how one tag item, or items 0 to 5 together, decode. It
 * loads raw tag bytes into a fresh TagStore, putting the displayed string in place of any item
 * that is not correctable. When there is nothing to preview it shows a toast and stops. Otherwise
 * it decodes plainly or with encoding candidates, adds a "more" footer only for candidates, and
 * hands a tapped row to the callback through PreviewItemClickListener.
 */
package com.teltario.encoding;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.teltario.music.R;

import java.util.List;

public final class PreviewDialog
{
  public static void showPreview(final int itemType, SparseArray<byte[]> item_array,
      final String[] title_array, final DecodedItemListener callback, final Context mContext)
  {
    // Starts true and is cleared once any examined item proves correctable; it chooses plain
    // versus candidate decoding and whether the "more" footer appears.
    boolean noNeedToCorrect = true;
    TagStore tagStore = new TagStore();
    // Editors pass no bytes for tags they cannot read raw; the displayed strings stand in.
    if (item_array == null) item_array = new SparseArray<byte[]>();
    
    switch (itemType)
    {
      case 65536:
      {
        // Type 65536 covers items 0 to 5, so title_array needs at least six entries here.
        for (int i = 0; i < 6; ++i)
        {
          final String title_str = title_array[i];
          
          final boolean correctable = tagStore.computeCorrectable(i, item_array.get(i));
          // Accumulates over all six items: a single correctable item turns candidate decoding on.
          noNeedToCorrect &= !correctable;
          if (!correctable)
          {
            // not correctable: store the displayed title instead
            item_array.put(i, (title_str == null || title_str.equals("")) ? null : title_str.getBytes());
          }
          
          tagStore.setItemData(i, item_array.get(i));
        }
      }
        break;
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      {
        final String title_str = title_array[itemType];
        
        // For a single item the flag is just the inverse of that item's correctable result.
        noNeedToCorrect = !tagStore.computeCorrectable(itemType, item_array.get(itemType));
        if (noNeedToCorrect)
        {
          // not correctable: store the displayed title instead
          item_array.put(itemType, (title_str == null || title_str.equals("")) ? null : title_str.getBytes());
        }
 
        tagStore.setItemData(itemType, item_array.get(itemType));
      }
        break;
      default:
        Log.d("MOJIBAKE", "Unknown item type!");
        break;
    }
    
    long now = System.currentTimeMillis();
    
    LinearLayout mPreviewDialog = (LinearLayout) View.inflate(mContext, R.layout.preview_dialog, null);
    
    ListView preview = (ListView) mPreviewDialog.findViewById(R.id.preview);
    if (preview == null)
    {
      Log.e("MOJIBAKE", "Preview list is null");
      return;
    }
    
    if (mContext == null)
    {
      Log.e("MOJIBAKE", "context is null");
      return;
    }
    
    boolean emptyItems = true;
    switch (itemType)
    {
      case 65536:
        emptyItems = tagStore.isAllEmpty(false);
        break;
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
        emptyItems = tagStore.isItemEmpty(itemType);
        break;
      // An unknown type keeps emptyItems true, so the method ends at the no-preview toast below.
      default:
        Log.d("MOJIBAKE", "Unknown item type!");
        break;
    }
    
    if (emptyItems)
    {
      Toast.makeText(mContext, R.string.no_preview, Toast.LENGTH_SHORT).show();
      return;
    }
    
    // A single item also needs a non-empty displayed title, even when its bytes are present.
    if (itemType != 65536 && (title_array[itemType] == null || title_array[itemType].equals("")))
    {
      Toast.makeText(mContext, R.string.no_preview, Toast.LENGTH_SHORT).show();
      return;
    }
    
    final List<DecodedText> mDecodedItems;
    if (noNeedToCorrect)
    {
      mDecodedItems = EncodingDetector.decodeItemsPlain(tagStore, itemType);
    }
    else
    {
      // False and a null list request the first batch; LoadMoreTask later passes true with this
      // same list to fetch more.
      mDecodedItems = EncodingDetector.decodeWithCandidates(tagStore, itemType, mContext, false, null);
    }
    final PreviewAdapter previewListAdapter = new PreviewAdapter(mContext, R.layout.preview_item, mDecodedItems, true);
    
    /*
     * correctable: add the footer that loads more results
     */
    if (!noNeedToCorrect)
    {
      LinearLayout moreFooter = (LinearLayout) View.inflate(mContext, R.layout.more_tags_footer, null);
      
      Button btnMoreResult = (Button) moreFooter.findViewById(R.id.more_result);
      
      // The footer is added before setAdapter because older ListView versions reject footers added
      // after an adapter is set.
      preview.addFooterView(moreFooter);
      btnMoreResult.setOnClickListener(new PreviewClickListener(mContext, previewListAdapter, preview, moreFooter, tagStore,
          itemType, mDecodedItems));
    }
    
    preview.setAdapter(previewListAdapter);
    
    String title = mContext.getResources().getString(R.string.preview_dialog);
 
    final AlertDialog ad = new AlertDialog.Builder(mContext).setTitle(title).setView(mPreviewDialog).create();
    // The listener receives the dialog so that a tapped row can close it after the choice is
    // reported.
    preview.setOnItemClickListener(new PreviewItemClickListener(ad, mContext, callback));
    ad.show();
    
    long time = System.currentTimeMillis() - now;
    
    Log.d("MojibakeTime", "time(ms): " + time);
  }
}
