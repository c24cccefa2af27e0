package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;

/**
 * The answer that the SDK's login screen returns for the request it was started with, as it would
 * come back from the sign-in service.
 */
public class LoginAnswer {

  public static Intent token(Intent started, String token, String userId) {
    LoginClient.Request request = request(started);
    AccessToken accessToken = new AccessToken(token, request.getApplicationId(), userId, request.getPermissions(), null, null, null, null);
    return result(LoginClient.Result.createTokenResult(request, accessToken));
  }

  public static Intent cancel(Intent started) {
    return result(LoginClient.Result.createCancelResult(request(started), "cancelled"));
  }

  private static LoginClient.Request request(Intent started) {
    return started.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
  }

  private static Intent result(LoginClient.Result result) {
    return new Intent().putExtra(LoginFragment.RESULT_KEY, result);
  }
}
