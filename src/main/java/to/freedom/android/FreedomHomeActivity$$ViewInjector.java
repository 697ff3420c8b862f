/*
 * Binds the four TextView fields of FreedomHomeActivity to views found by id in the given source,
 * and clears them again in reset. The field name passed with each id is used by findRequiredView
 * when reporting a missing view. reset sets every bound field back to null so the activity keeps
 * no view references.
 */
package to.freedom.android;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class FreedomHomeActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FreedomHomeActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.active_text, "field 'isActiveText'");
    target.isActiveText = (TextView) view;
    view = finder.findRequiredView(source, R.id.time_view, "field 'timeRemainingText'");
    target.timeRemainingText = (TextView) view;
    view = finder.findRequiredView(source, R.id.remaining_view, "field 'remainingText'");
    target.remainingText = (TextView) view;
    view = finder.findRequiredView(source, R.id.start_session_button, "field 'sessionButton'");
    target.sessionButton = (TextView) view;
  }

  public static void reset(FreedomHomeActivity target) {
    target.isActiveText = null;
    target.timeRemainingText = null;
    target.remainingText = null;
    target.sessionButton = null;
  }
}
