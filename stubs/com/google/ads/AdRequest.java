// Stand-in for the ad SDK's AdRequest: no registry here serves the ad SDK. It carries nothing.
package com.google.ads;

public class AdRequest {
}
