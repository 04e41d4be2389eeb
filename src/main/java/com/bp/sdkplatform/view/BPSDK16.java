/*
 * Calls View.postOnAnimation, an API 16 method, from a class marked TargetApi(16) so lint accepts
 * the call.
 */
package com.bp.sdkplatform.view;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class BPSDK16
{
   public static void postOnAnimation(View view, Runnable r)
   {
      view.postOnAnimation( r );
   }
}
