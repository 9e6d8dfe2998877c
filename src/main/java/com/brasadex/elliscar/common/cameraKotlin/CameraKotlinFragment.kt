package com.brasadex.elliscar.common.cameraKotlin
