/*
 * Names which foot, left or right, a value refers to.
 */
package com.example.jnicpp.bowling

enum class Foot { LEFT, RIGHT }
