// Stand-in for Firebase common (no registry serves it): the product version type, used only as a parameter type.
package com.google.firebase.a;

public class c {
}
