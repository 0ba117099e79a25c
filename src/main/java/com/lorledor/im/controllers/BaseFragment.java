/*
 * An empty subclass of the support-library Fragment that adds no behaviour of its own.
 */
package com.lorledor.im.controllers;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
