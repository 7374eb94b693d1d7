package com.cmcm.cmgame.gamedata.response;

import com.cmcm.cmgame.gamedata.bean.CmGameSdkInfo;

/**
 * The server's answer carrying the CmGameSdkInfo.
 */
public class SdkInfoResponse extends BaseResponse<CmGameSdkInfo> {
}
