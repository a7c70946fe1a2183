/*
 * Android bound service that builds a new AccountAuthenticator around itself on each bind and
 * returns that authenticator's binder to the caller.
 */
package com.obvono.learningtools.accountauth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.AccountAuthenticator;

public class VtAuthenticatorService extends Service
{
	@Override
	public IBinder onBind(Intent intent)
	{
		AccountAuthenticator authenticator = new AccountAuthenticator(this);
		return authenticator.getIBinder();
	}
}
