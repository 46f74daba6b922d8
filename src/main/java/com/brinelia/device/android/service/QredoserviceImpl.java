/*
 * Binder stub that answers each getAccessToken call with a new random token and stores it in
 * LocalServiceImpl's token map against the calling app's package name.
 */
package com.brinelia.device.android.service;

import android.content.Context;
import android.os.Binder;
import android.os.RemoteException;
import android.util.Base64;

import com.brinelia.android.BrineliaServiceInterface;

import java.security.SecureRandom;

public class QredoserviceImpl extends BrineliaServiceInterface.Stub {
    private final Context mContext;
    private final SecureRandom mSecureRandom;
    private static final int AUTH_TOKEN_LEN = 32;


    public QredoserviceImpl(Context context) {
        super();
        mContext = context;
        mSecureRandom = new SecureRandom();
    }

    /**
     * Names the IPC caller by its uid, then Base64-encodes 32 secure random bytes without line
     * breaks; 32 bytes is 11 four-character groups, so the token is 44 characters with one padding
     * sign.
     */
    @Override
    public String getAccessToken() throws RemoteException {
        String as = mContext.getPackageManager().getNameForUid(Binder.getCallingUid());
        byte[] tmp = new byte[AUTH_TOKEN_LEN];
        mSecureRandom.nextBytes(tmp);
        String token = Base64.encodeToString(tmp, Base64.NO_WRAP);
        LocalServiceImpl.getTokenMap().put(token, as);
        return token;
    }
}
