/*
 * Handles every reply the controller service sends to the fragment's replyMessenger. A device list
 * update (201) replaces the parallel UUID and name lists and publishes them to the host. It also
 * redirects to local when the browsed server is gone and starts StaleDeviceRunnable with the
 * previous UUIDs. Content pages (202, 204) fill the adapter and request the next page while the
 * reported total exceeds what has arrived.
 */
package com.teltario.music.callback;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.teltario.DLNA.DMC.DataStructure.DataItem;
import com.teltario.music.MusicMainActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

final class IncomingHandler extends Handler {
    final DLNAFragment fragment;

    IncomingHandler(DLNAFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Set before anything else, even for replies with no bundle or an unknown code.
        fragment.readyToSend = true;
        Log.i("DLNAFragment", "IncomingHandler, msg.what= " + msg.what);
        Bundle bd = msg.getData();
        if (bd != null) {
            switch (msg.what) {
                // Code 601 needs no further action.
                case 601:
                    break;

                case 201: {
                    Log.w("DLNAFragment", "Update DMS list");
                    // Copied before the clear below, which empties this same list object, so
                    // StaleDeviceRunnable can compare old and new UUIDs.
                    ArrayList<String> oldUuids = fragment.dmsUuidList == null ? null 
                            : (ArrayList<String>)fragment.dmsUuidList.clone();
                    if (fragment.dmsFriendlyNameList != null) {
                        fragment.dmsFriendlyNameList.clear();
                    }
                    if (fragment.dmsUuidList != null) {
                        fragment.dmsUuidList.clear();
                    }
                    // The clones give the fragment its own lists, separate from the bundle's.
                    fragment.dmsFriendlyNameList = (ArrayList<String>) bd.getStringArrayList(
                            "key_dms_friendlyname_list").clone();
                    fragment.dmsUuidList = (ArrayList<String>) bd.getStringArrayList(
                            "key_dms_uuid_list").clone();
                    if (fragment.dmsFriendlyNameList == null) {
                        Log.e("DLNAFragment", "!!!test!!!, null == mDMSFriendlyNameList");
                    }
                    if (fragment.dmsFriendlyNameList == null) {
                        Log.e("DLNAFragment", "!!!test!!!, null == mDMSUUIDList");
                    }
                    // Pairs UUID i with name i in the order received; a repeated UUID keeps one
                    // entry with its last name.
                    LinkedHashMap<String, String> mapItems = new LinkedHashMap<String, String>();

                    for (int i = 0; i < fragment.dmsUuidList.size(); i++) {
                        mapItems.put(fragment.dmsUuidList.get(i),
                                fragment.dmsFriendlyNameList.get(i));
                    }
                    Log.v("DLNAFragment", "Get DMS devices list = " + mapItems.size());
                    // Without a connected messenger, the host gets an empty map instead of the
                    // received devices.
                    if (fragment.host2 != null) {
                        if (fragment.dmcMessenger != null) {
                            fragment.host2.setPlaylistEntries(mapItems);
                        } else {
                            fragment.host2.setPlaylistEntries(
                                    new LinkedHashMap<String, String>());
                        }
                    }
                    if (fragment.listView != null) {
                        // Example: while server A is browsed, a new list of B and C lacks A, so
                        // the host is sent back to local, and an empty list does the same. This
                        // applies only while the view exists and the host is a MusicMainActivity.
                        if ((mapItems.size()== 0
                                    || !mapItems.containsKey(fragment.selectedDeviceUuid))
                                    && fragment.host2 != null
                                    && fragment.host2 instanceof MusicMainActivity) {
                            Log.v("DLNAFragment", "Redirect to local due to DMS disconnected");
                            if (fragment.popupMenu != null) {
                                fragment.popupMenu.dismiss();
                            }
                            ((MusicMainActivity) fragment.host2).redirectToLocal();
                        }
                    }
                    // Stale device removal runs on its own thread, against the lists just stored.
                    new Thread(new StaleDeviceRunnable(this,oldUuids)).start();
                    break;
                }

                case 202:
                case 204: {
                    Log.w("DLNAFragment", "Get content list from DLNA server");
                    // The class loader lets the parceled DataItem values be read from the bundle.
                    bd.setClassLoader(DataItem.class.getClassLoader());
                    ArrayList<DataItem> musicDataItems = new ArrayList<DataItem>();
                    // From Lollipop on, the items arrive as bundles converted with
                    // DataItem.fromBundle; earlier releases carry DataItem parcelables directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ArrayList<Bundle> dataItemsAsBundles = null;
                        dataItemsAsBundles = bd.getParcelableArrayList(
                                "key_content_itemlist");
                        if (dataItemsAsBundles != null) {
                            for (Bundle b : dataItemsAsBundles) {
                                musicDataItems.add(DataItem.fromBundle(b));
                            }
                        } else {
                            Log.v("DLNAFragment",
                                    "get data null from DMCConstData.KEY_CONTENT_ITEMLIST");
                        }
                        Log.v("DLNAFragment", "[L] Retrieve data size: "
                                + musicDataItems.size());
                    } else {
                        ArrayList<DataItem> tempList = null;
                        tempList = bd.getParcelableArrayList(
                                "key_content_itemlist");
                        if (tempList != null) {
                            musicDataItems = (ArrayList<DataItem>) tempList.clone();
                        }
                        Log.v("DLNAFragment", "Retrieve data size: " + musicDataItems.size());
                    }

                    // A missing value reads as -1, so a page without a start index replaces the
                    // list.
                    int startIndex =
                            bd.getInt("key_content_start_index", -1);
                    int resultCount =
                            bd.getInt("key_content_result_count", -1);
                    int totalMatches =
                            bd.getInt("key_content_total_matches", -1);
                    // After onDestroyView the adapter and list are null, so the page is dropped,
                    // but the next page is still requested below.
                    if (fragment.adapter == null || fragment.listView == null) {
                        Log.e("DLNAFragment", "Null adapter to adapter " + musicDataItems.size()
                                + " items");
                    } else {
                        // The first page replaces the adapter contents and the later ones are
                        // appended; the selection returns to the top.
                        if (startIndex <= 0) {
                            fragment.adapter.clear();
                        }
                        fragment.adapter.addAll(musicDataItems);
                        fragment.adapter.notifyDataSetChanged();
                        if (fragment.adapter.getCount() > 0) {
                            fragment.listView.setSelection(0);
                        }
                        fragment.showContent();
                    }
                    // Example with total 75: a page at 0 with 30 results asks for 30, then a page
                    // at 30 asks for 60, and the page at 60 with 15 results reaches 75 and stops.
                    // A zero or missing count also stops paging.
                    if (resultCount > 0 && totalMatches > startIndex + resultCount) {
                        fragment.requestContent(startIndex + resultCount);
                    }
                    break;
                }

                // Other codes go to the base Handler.
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
