package com.lorvavik.phone.teacher.test
