package com.meldelix.uawrap;

public final class R {
}
