package com.sellero.app
