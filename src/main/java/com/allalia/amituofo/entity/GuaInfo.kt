package com.allalia.amituofo.entity

/**
 * One lot of the fortune table: the five-element pattern that draws it, its title and its full text.
 */
class GuaInfo(val wuXing: String, val guaTitle: String, val guaContents: String)
