/*
 * Callback that receives a WSPLUS_INFORMATION reply already parsed into a
 * WsPlusInformationResponseVo.
 */
package com.fenvarix.wacclientlib.interfaces;

import com.fenvarix.wacclientlib.pojos.WsPlusInformationResponseVo;

public interface WsPlusInformationResponseListener {
    void onWsPlusInformationResponse(WsPlusInformationResponseVo wsPlusInformationResponseVo);
}
