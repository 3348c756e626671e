/*
 * Carries one guide step's description and drawable resource id. It implements Parcelable so it
 * can travel in a fragment's arguments bundle. writeToParcel and the Parcel constructor must
 * handle fields in the same order, string then int. Otherwise the values are read back into the
 * wrong fields.
 */
package com.galvafen.live.weather.forecast.apps.widget_guide;

import android.os.Parcel;
import android.os.Parcelable;

public class WidgetGuideStep implements Parcelable {

  public String description;
  public int imageRes;

  public WidgetGuideStep(String description, int imageRes) {
    this.description = description;
    this.imageRes = imageRes;
  }

  @Override public int describeContents() {
    // Returns 0 because no file descriptors are written into the parcel.
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.description);
    dest.writeInt(this.imageRes);
  }

  /**
   * Reads in exactly the order writeToParcel writes: description, then imageRes.
   */
  protected WidgetGuideStep(Parcel in) {
    this.description = in.readString();
    this.imageRes = in.readInt();
  }

  /**
   * Android looks up this field by the name CREATOR when rebuilding the object from a bundle.
   */
  public static final Parcelable.Creator<WidgetGuideStep> CREATOR = new Parcelable.Creator<WidgetGuideStep>() {
    @Override public WidgetGuideStep createFromParcel(Parcel source) {
      return new WidgetGuideStep(source);
    }

    @Override public WidgetGuideStep[] newArray(int size) {
      return new WidgetGuideStep[size];
    }
  };
}
