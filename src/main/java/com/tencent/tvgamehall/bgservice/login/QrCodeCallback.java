package com.tencent.tvgamehall.bgservice.login;

/**
 * 回调接口
 */
public interface QrCodeCallback {
    /**
     * 获取二维码
     * @param accountType 账号类型
     * @param qrcodeImgPath 二维码图片
     * @param ret 返回码
     * @param msg 错误信息
     */
    void onGetQrCode(int accountType, String qrcodeImgPath, int ret, String msg);
}
