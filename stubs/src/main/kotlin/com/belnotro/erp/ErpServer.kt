package com.belnotro.erp
fun main() {}
