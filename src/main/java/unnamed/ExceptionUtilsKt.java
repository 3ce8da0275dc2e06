/*
 * Turns a Throwable into three values for a list: the code, message and details for a
 * WakelockPlusFlutterError, or otherwise the class's simple name, its toString text, and the cause
 * together with the stack trace.
 */
package unnamed;

import android.util.Log;

import java.util.List;

import kotlin.collections.g0_2;
import kotlin.collections.h0_2;

public final class ExceptionUtilsKt {

   public static final List errorAsList(Throwable e) {
      // Gives the same result as errorDetails.
      return errorDetails(e);
   }

   public static final List<Object> errorDetails(Throwable error) {
      List list;
      if (error instanceof WakelockPlusFlutterError) {
         list = h0_2.Q(new Object[]{((WakelockPlusFlutterError)error).getCode(), error.getMessage(), ((WakelockPlusFlutterError)error).getDetails()});
      } else {
         list = h0_2.Q(new String[]{error.getClass().getSimpleName(), error.toString(), "Cause: " + error.getCause() + ", Stacktrace: " + Log.getStackTraceString(error)});
      }

      return list;
   }

   public static final List<Object> wrapAsList(Object value) {
      return g0_2.l(value);
   }
}
