package com.fenvarix.wacclientlib.pojos;

/**
 * Reply of WSPLUS_INFORMATION. No caller reads a field of it yet.
 */
public class WsPlusInformationResponseVo {
}
