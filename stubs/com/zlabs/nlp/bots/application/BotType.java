/*
 * Stand-in for the natural-language bot library's bot kinds, which cannot be had outside its maker.
 */
package com.zlabs.nlp.bots.application;

public enum BotType {
    STATELESS
}
