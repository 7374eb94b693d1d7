/*
 * Pulls the user's follow list from the server, merges it into the local FavoriteDao, and then
 * applies an optional local follow or unfollow. The server message is parsed as entries separated
 * by "|", each written "type#id". Entries not yet stored are added, and nothing is removed by the
 * merge. After the merge, the callback receives the same fType, action and control id it was
 * given.
 */
package com.norvinor.website.ui.content;

import android.content.Context;

import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.data.database.FavoriteDao;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.DeviceUtils2;
import com.norvinor.website.util.network.http.BaseEntity;

import com.lzy.okgo.request.PostRequest;

import okhttp3.Response;

public class FollowDataHelper {

    public static void fetchFollowData(int fType,Context context,FollowDataCallback callback){
        // Uses -1 for both action and control id, so the switch matches neither case and only the
        // merge runs.
        fetchFollowData(fType,-1,-1,context,callback);
    }

    public static void fetchFollowData(int fType,int action,long fControlId,Context context,FollowDataCallback callback){
        PostRequest<BaseEntity> request= RequestFactory.postRequest("https://service.portal.example/v99/Method/Get.aspx",context);
        request.params("Act","getFollowData");
        request.params("Serial", DeviceUtils2.getSerial());
        request.params("UserId",AppPreferences.getUserIdentifier());
        request.params("FType",fType);
        request.execute(new ToastCallback<BaseEntity>(context) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> responseWrapper) {
                // The callback is reached only when a response wrapper exists. It then runs even
                // if the server code is non-zero or the body is null, in which case the merge is
                // skipped but the action still applies.
                if(responseWrapper!=null){
                    BaseEntity entity=responseWrapper.body();
                    if(entity!=null && entity.getCode()==0){
                        if(!StringUtils.isEmpty(entity.getMessage())){
                            // For example, "1#42|3#7" yields the pairs (type 1, id 42) and (type
                            // 3, id 7).
                            String[] items=entity.getMessage().split("\\|");
                            int length=items.length;
                            if(length>0){
                                String[] subItems;
                                int itemFType;
                                long itemFControlId;
                                for(String item:items){
                                    subItems=item.split("#");
                                    // Entries without exactly one "#" are skipped. Non-numeric
                                    // parts throw inside the try and skip just that entry, so the
                                    // loop continues.
                                    if(subItems.length==2){
                                        try{
                                            itemFType=Integer.parseInt(subItems[0]);
                                            itemFControlId=Long.parseLong(subItems[1]);
                                            // Checking first keeps the local store free of
                                            // duplicates when the server lists items already
                                            // saved.
                                            if(!FavoriteDao.isFavorite(itemFControlId,itemFType)) {
                                                FavoriteDao.addFavorite(itemFControlId, itemFType);
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // This runs after the merge so the caller's change wins over the server's
                    // list: 0 adds the item and 1 removes it if present.
                    switch (action){
                        case 0:
                            if(!FavoriteDao.isFavorite(fControlId,fType)) {
                                FavoriteDao.addFavorite(fControlId,fType);
                            }
                            break;
                        case 1:
                            if(FavoriteDao.isFavorite(fControlId,fType))
                                FavoriteDao.removeFavorite(fControlId,fType);
                            break;
                    }
                    callback.onFollowDataLoaded(fType,action,fControlId);
                }
            }
            @Override
            public BaseEntity convertResponse(Response response) throws Throwable {
                BaseEntity entity=null;
                // A missing body yields a null entity, which the null check in onSuccess handles.
                if(response.body()!=null) {
                    entity = new BaseEntity();
                    entity.parseResult(response.body().string());
                }
                return entity;
            }
        });
    }

    /**
     * Receives the arguments of the original fetch call after the local favourites have been
     * updated.
     */
    public interface FollowDataCallback{
        void onFollowDataLoaded(int fType,int action,long fControlId);
    }
}
