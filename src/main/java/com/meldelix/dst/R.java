package com.meldelix.dst;

public  final  class R {
}
