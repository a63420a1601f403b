/*
 * Converts between layout resource ids, the tag strings stamped on inflated root views, and
 * generated binding objects for sixteen layouts. getDataBinder switches on a layout id, checks
 * that the root view's tag reads "layout/<name>_0" and builds the matching binding class.
 * getLayoutId runs the other way, turning such a tag back into its layout id, with 0 for any
 * unknown tag. convertBrIdToString reads names from a one-entry table by index. The class keeps no
 * instance state, so every call depends only on its arguments.
 */
package android.databinding;

import android.view.View;

import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.databinding.ActivityEulaViewScreenBinding;
import com.ea.gp.nbalivecompanion.databinding.ActivityGenderSelectBinding;
import com.ea.gp.nbalivecompanion.databinding.ActivityLegalAgreementsBinding;
import com.ea.gp.nbalivecompanion.databinding.ActivityOpenSourceLicensesBinding;
import com.ea.gp.nbalivecompanion.databinding.ActivityPrivacyPolicyAcceptBinding;
import com.ea.gp.nbalivecompanion.databinding.ActivitySettingsBinding;
import com.ea.gp.nbalivecompanion.databinding.ActivityUpdatePlayerInfoBinding;
import com.ea.gp.nbalivecompanion.databinding.DialogAlertBinding;
import com.ea.gp.nbalivecompanion.databinding.FragmentFaceCapturePreviewBinding;
import com.ea.gp.nbalivecompanion.databinding.FragmentInfoBinding;
import com.ea.gp.nbalivecompanion.databinding.FragmentNewsBinding;
import com.ea.gp.nbalivecompanion.databinding.FragmentPlayerScanBinding;
import com.ea.gp.nbalivecompanion.databinding.FragmentPreviewRenderBinding;
import com.ea.gp.nbalivecompanion.databinding.FragmentShareTemplateBinding;
import com.ea.gp.nbalivecompanion.databinding.FragmentStableSurfaceTutorialBinding;
import com.ea.gp.nbalivecompanion.databinding.FragmentTutorialBinding;

/**
 * Stateless mapper: each method answers from switch tables or the static name array, so one
 * instance can serve any number of callers.
 */
class DataBinderMapperImpl extends DataBinderMapper {
  public DataBinderMapperImpl() {
  }

  /**
   * Resolves a single-root layout: the layout id picks the case, and the view's tag must then name
   * that same layout, or the call throws instead of returning a binding.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Every case below repeats one pattern: read the tag, reject null, compare it with the one
    // expected string, then construct the binding or throw.
    switch(layoutId) {
      case R.layout.activity_eula_view_screen: {
        final Object tag = view.getTag();
        // A root with no tag fails with a RuntimeException, not a null result, so a caller can
        // tell "view was never tagged" from "layout not known here".
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        // Literal-first equals means a tag of any other type, such as an Integer, simply fails the
        // match and reaches the IllegalArgumentException below. Example: a view tagged
        // "layout/activity_eula_view_screen_0" with R.layout.activity_eula_view_screen yields an
        // ActivityEulaViewScreenBinding.
        if ("layout/activity_eula_view_screen_0".equals(tag)) {
          return new ActivityEulaViewScreenBinding(component, view);
        }
        // Reached when the tag is present but names a different layout or variant. Example: a view
        // tagged "layout/fragment_info_0" passed with R.layout.activity_eula_view_screen ends
        // here, and the message shows the tag received.
        throw new IllegalArgumentException("The tag for activity_eula_view_screen is invalid. Received: " + tag);
      }
      case R.layout.activity_gender_select: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/activity_gender_select_0".equals(tag)) {
          return new ActivityGenderSelectBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_gender_select is invalid. Received: " + tag);
      }
      case R.layout.activity_legal_agreements: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/activity_legal_agreements_0".equals(tag)) {
          return new ActivityLegalAgreementsBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_legal_agreements is invalid. Received: " + tag);
      }
      case R.layout.activity_open_source_licenses: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/activity_open_source_licenses_0".equals(tag)) {
          return new ActivityOpenSourceLicensesBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_open_source_licenses is invalid. Received: " + tag);
      }
      case R.layout.activity_privacy_policy_accept: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/activity_privacy_policy_accept_0".equals(tag)) {
          return new ActivityPrivacyPolicyAcceptBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_privacy_policy_accept is invalid. Received: " + tag);
      }
      case R.layout.activity_settings: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/activity_settings_0".equals(tag)) {
          return new ActivitySettingsBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_settings is invalid. Received: " + tag);
      }
      case R.layout.activity_update_player_info: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/activity_update_player_info_0".equals(tag)) {
          return new ActivityUpdatePlayerInfoBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_update_player_info is invalid. Received: " + tag);
      }
      // Same check as the activity cases; the dialog layout is matched only by its id and exact
      // tag string.
      case R.layout.dialog_alert: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/dialog_alert_0".equals(tag)) {
          return new DialogAlertBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_alert is invalid. Received: " + tag);
      }
      // From here on the cases cover fragment layouts, each tied to exactly one "_0" tag string.
      case R.layout.fragment_face_capture_preview: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/fragment_face_capture_preview_0".equals(tag)) {
          return new FragmentFaceCapturePreviewBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_face_capture_preview is invalid. Received: " + tag);
      }
      case R.layout.fragment_info: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/fragment_info_0".equals(tag)) {
          return new FragmentInfoBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_info is invalid. Received: " + tag);
      }
      case R.layout.fragment_news: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/fragment_news_0".equals(tag)) {
          return new FragmentNewsBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_news is invalid. Received: " + tag);
      }
      case R.layout.fragment_player_scan: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/fragment_player_scan_0".equals(tag)) {
          return new FragmentPlayerScanBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_player_scan is invalid. Received: " + tag);
      }
      case R.layout.fragment_preview_render: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/fragment_preview_render_0".equals(tag)) {
          return new FragmentPreviewRenderBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_preview_render is invalid. Received: " + tag);
      }
      case R.layout.fragment_share_template: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/fragment_share_template_0".equals(tag)) {
          return new FragmentShareTemplateBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_share_template is invalid. Received: " + tag);
      }
      case R.layout.fragment_stable_surface_tutorial: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/fragment_stable_surface_tutorial_0".equals(tag)) {
          return new FragmentStableSurfaceTutorialBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_stable_surface_tutorial is invalid. Received: " + tag);
      }
      case R.layout.fragment_tutorial: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/fragment_tutorial_0".equals(tag)) {
          return new FragmentTutorialBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_tutorial is invalid. Received: " + tag);
      }
      // An id outside the sixteen cases is not an error here; the caller gets null and must handle
      // it.
      default:
        return null;
    }
  }

  /**
   * Multi-root variant: it returns null for every layout id, so none of these layouts resolves
   * through an array of root views.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  /**
   * Reverse lookup used when only a view's tag is known; it covers the same sixteen layouts as
   * getDataBinder, and 0 is the "not found" result.
   */
  @Override
  public int getLayoutId(String tag) {
    // Guards the string switch below, which would throw a NullPointerException on a null tag.
    if (tag == null) {
      return 0;
    }
    // The case order differs from getDataBinder's, but it has no effect because every label is a
    // distinct, exact string. Example: "layout/fragment_news_0" gives R.layout.fragment_news,
    // while "layout/fragment_news_1" or "fragment_news" falls through to 0.
    switch (tag) {
      case "layout/fragment_tutorial_0":
        return R.layout.fragment_tutorial;
      case "layout/fragment_info_0":
        return R.layout.fragment_info;
      case "layout/fragment_news_0":
        return R.layout.fragment_news;
      case "layout/dialog_alert_0":
        return R.layout.dialog_alert;
      case "layout/fragment_face_capture_preview_0":
        return R.layout.fragment_face_capture_preview;
      case "layout/activity_open_source_licenses_0":
        return R.layout.activity_open_source_licenses;
      case "layout/activity_settings_0":
        return R.layout.activity_settings;
      case "layout/activity_privacy_policy_accept_0":
        return R.layout.activity_privacy_policy_accept;
      case "layout/fragment_player_scan_0":
        return R.layout.fragment_player_scan;
      case "layout/fragment_stable_surface_tutorial_0":
        return R.layout.fragment_stable_surface_tutorial;
      case "layout/activity_gender_select_0":
        return R.layout.activity_gender_select;
      case "layout/activity_update_player_info_0":
        return R.layout.activity_update_player_info;
      case "layout/fragment_preview_render_0":
        return R.layout.fragment_preview_render;
      case "layout/activity_legal_agreements_0":
        return R.layout.activity_legal_agreements;
      case "layout/fragment_share_template_0":
        return R.layout.fragment_share_template;
      case "layout/activity_eula_view_screen_0":
        return R.layout.activity_eula_view_screen;
      // Unknown tags leave the switch rather than returning here, so every miss shares the single
      // return of 0 below.
      default:
        break;
    }
    return 0;
  }

  /**
   * Turns a numeric id into its name by indexing the table, with a bounds check instead of letting
   * an out-of-range index throw. Example: id 0 gives "_all", while 1 or -1 gives null.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // Both bounds are checked, so a negative id never reaches the array and any id at or past the
    // table length returns null.
    if (localId >= 0 && localId < InnerBrLookup.sKeys.length) {
      return InnerBrLookup.sKeys[localId];
    }
    return null;
  }

  /**
   * The holder class is initialized by the JVM on first access, so the table is built only when
   * convertBrIdToString first runs.
   */
  private static class InnerBrLookup {
    /**
     * Position in this array is the id: with a single entry, only index 0 maps to a name, and any
     * growth must keep existing indexes in place.
     */
    static String[] sKeys = new String[]{
      "_all"};
  }
}
