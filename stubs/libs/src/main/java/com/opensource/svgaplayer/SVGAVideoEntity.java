// Stand-in for SVGAPlayer (com.opensource.svgaplayer), written for this app: a decoded animation. This stand-in
// decodes none (see SVGAParser), so none is ever made.
package com.opensource.svgaplayer;

public final class SVGAVideoEntity {

    private SVGAVideoEntity() {}
}
