/*
 * Stand-in for the ad service's request, which no registry serves: GalleryActivity only creates
 * one and hands it to AdView.loadAd.
 */
package com.google.ads;

/**
 * Has no members, unlike the ad library's request class.
 */
public class AdRequest {
}
